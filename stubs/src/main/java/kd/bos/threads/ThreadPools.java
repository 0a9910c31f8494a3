// Stand-in for the host platform's thread pool factory: real executors with named daemon threads.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {

    /** Tasks started by executeOnceIncludeRequestContext or on a pool that have not ended yet. */
    static final AtomicInteger RUNNING_ONCE = new AtomicInteger();

    private ThreadPools() {
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    /** A pool of core to max threads; a task that finds all max threads busy waits in a queue. */
    public static ThreadPool newCachedThreadPool(String name, int core, int max, String appName) {
        ThreadPoolExecutor e = new ThreadPoolExecutor(max, max, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), factory(name));
        e.allowCoreThreadTimeOut(core < max);
        return new ThreadPool(name, e);
    }

    public static ThreadPool newFixedThreadPool(String name, int threads, String appName) {
        ExecutorService e = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), factory(name));
        return new ThreadPool(name, e);
    }

    /** Runs the task once on a new thread, under a copy of the caller's request context. */
    public static void executeOnceIncludeRequestContext(String name, Runnable task, String appName) {
        ThreadPool once = new ThreadPool(name, new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS,
                new SynchronousQueue<>(), factory(name)));
        RUNNING_ONCE.incrementAndGet();
        once.submit(() -> {
            try {
                task.run();
            } finally {
                RUNNING_ONCE.decrementAndGet();
            }
        });
        once.close();
    }

    /**
     * Stand-in only, for a host that ends: waits up to the time given until every task started by
     * executeOnceIncludeRequestContext or submitted to a pool has ended; false when some still run.
     */
    public static boolean awaitOnceTasks(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (RUNNING_ONCE.get() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return RUNNING_ONCE.get() == 0;
    }
}
