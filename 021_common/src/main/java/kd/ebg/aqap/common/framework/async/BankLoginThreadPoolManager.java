/*
 * Hands out one thread pool for each pair of bank version and bank login. The pool is created on
 * first request, and computeIfAbsent keeps that to one pool per key. Pools stay in the static map
 * and are never removed.
 */
package kd.ebg.aqap.common.framework.async;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

/**
 * One thread pool for each bank login, so that the tasks of one bank login do not hold up those
 * of another.
 */
public class BankLoginThreadPoolManager {

    private static final int POOL_SIZE = 5;

    private static final Map<String, ThreadPoolExecutor> POOLS = new ConcurrentHashMap<>(16);

    private BankLoginThreadPoolManager() {
    }

    public static ThreadPoolExecutor getThreadPoolExecutor(String bankVersionID, String bankLoginID) {
        String key = bankVersionID + "_" + bankLoginID;
        return POOLS.computeIfAbsent(key, k -> {
            // Five threads at most, with an unbounded queue, so extra tasks wait in the queue
            // instead of being rejected.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    new ThreadFactoryBuilder().setNameFormat("bank-task-" + k + "-%d").setDaemon(true).build());
            // Idle threads, core ones included, end after 60 seconds, and as daemon threads they
            // do not keep the JVM running.
            executor.allowCoreThreadTimeOut(true);
            return executor;
        });
    }
}
