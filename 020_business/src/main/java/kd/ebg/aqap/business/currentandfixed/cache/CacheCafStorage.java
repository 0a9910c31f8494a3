package kd.ebg.aqap.business.currentandfixed.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Marks current/fixed submissions in progress by key (customId_batchSeqID) so that a concurrent
 * duplicate of the same batch is not stored and sent twice. A mark left by a failed request
 * lapses after ten minutes.
 */
public class CacheCafStorage {

    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    private static final long EXPIRE_MILLIS = 10 * 60 * 1000L;

    private static final Map<String, Long> KEYS = new ConcurrentHashMap<>(16);

    /**
     * Returns true when the key is already held; otherwise takes it and returns false.
     */
    public static boolean checkRepeat(String key) {
        long now = System.currentTimeMillis();
        // Marks older than the window are purged on every check, so a key never released frees
        // itself.
        KEYS.entrySet().removeIf(e -> now - e.getValue() > EXPIRE_MILLIS);
        // putIfAbsent makes the check and the take one atomic step across threads.
        return KEYS.putIfAbsent(key, now) != null;
    }

    public static void release(String key) {
        KEYS.remove(key);
    }
}
