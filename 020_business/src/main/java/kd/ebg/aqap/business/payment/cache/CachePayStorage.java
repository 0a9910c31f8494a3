package kd.ebg.aqap.business.payment.cache;

import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;

/**
 * Marks a payment batch (or upload) as being processed, so the same key is not handled twice at
 * once; a mark left behind by a crash runs out after a while.
 */
public class CachePayStorage {

    private static final String PREFIX = "eb_pay_lock_";
    /**
     * A mark left by a crashed submit blocks its key for up to 30 minutes unless release is
     * called.
     */
    private static final long EXPIRE_MINUTES = 30;

    /**
     * Takes the mark for the key; true when it was already taken, that is, a repeat.
     */
    public static boolean checkRepeat(String key) {
        // A non-null result means the key was already marked. The stored timestamp is never read
        // here.
        return CosmicCache.putIfAbsentWithExpire(PREFIX + key, String.valueOf(System.currentTimeMillis()),
                EXPIRE_MINUTES, TimeUnit.MINUTES) != null;
    }

    /**
     * Takes the submit mark for the key; true when a submit of it is still in process.
     */
    public static boolean checkSubmitLock(String key) {
        // Uses the same prefix and key as checkRepeat, so a submit mark and a repeat mark for one
        // key are the same entry.
        return checkRepeat(key);
    }

    public static void release(String key) {
        CosmicCache.delete(PREFIX + key);
    }
}
