// Stand-in for the host platform's named thread pool: a real executor whose tasks run under the
// request context of the thread that submitted them.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

public class ThreadPool {

    private final String name;
    private final ExecutorService executor;

    ThreadPool(String name, ExecutorService executor) {
        this.name = name;
        this.executor = executor;
    }

    public Future<?> submit(Runnable task) {
        RequestContext context = RequestContext.get().copy();
        ThreadPools.RUNNING_ONCE.incrementAndGet();
        return executor.submit(() -> {
            RequestContext.set(context);
            try {
                task.run();
            } finally {
                RequestContext.set(null);
                ThreadPools.RUNNING_ONCE.decrementAndGet();
            }
        });
    }

    public <T> Future<T> submit(Callable<T> task) {
        RequestContext context = RequestContext.get().copy();
        ThreadPools.RUNNING_ONCE.incrementAndGet();
        return executor.submit(() -> {
            RequestContext.set(context);
            try {
                return task.call();
            } finally {
                RequestContext.set(null);
                ThreadPools.RUNNING_ONCE.decrementAndGet();
            }
        });
    }

    public void close() {
        executor.shutdown();
    }
}
