// Stand-in for the host platform's distributed lock: a named lock shared by all threads of the process.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DLock {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    /** A lock on the key; the description only tells people what the lock is for. */
    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    /** Takes the lock if no other thread holds it. */
    public boolean tryLock() {
        return LOCKS.computeIfAbsent(key, k -> new ReentrantLock()).tryLock();
    }

    /** Releases the lock if this thread holds it; otherwise nothing happens. */
    public void unlock() {
        ReentrantLock l = LOCKS.get(key);
        if (l != null && l.isHeldByCurrentThread()) {
            l.unlock();
        }
    }
}
