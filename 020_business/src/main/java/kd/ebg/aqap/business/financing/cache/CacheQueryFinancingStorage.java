package kd.ebg.aqap.business.financing.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets one status query per key (customId_batchSeqId) through at a time. The key is not
 * released by the caller; it lapses after one minute, so a batch is queried from the bank at most
 * once a minute.
 */
public class CacheQueryFinancingStorage {

    private static final long EXPIRE_MILLIS = 60 * 1000L;

    private static final Map<String, Long> KEYS = new ConcurrentHashMap<>(16);

    /**
     * Returns true when a query for the key is still in its window; otherwise opens a new window
     * and returns false.
     */
    public static boolean checkRepeat(String key) {
        long now = System.currentTimeMillis();
        // Expired keys are swept on every call, so the map holds only keys from the last minute.
        KEYS.entrySet().removeIf(e -> now - e.getValue() > EXPIRE_MILLIS);
        // putIfAbsent is atomic: of two simultaneous callers with one key, only one gets false.
        // Example: key set at 0 s; a call at 30 s gets true; at 61 s the entry is swept and a new
        // window opens with false. Exactly 60 000 ms later it still counts as a repeat, since the
        // sweep needs more than that.
        return KEYS.putIfAbsent(key, now) != null;
    }
}
