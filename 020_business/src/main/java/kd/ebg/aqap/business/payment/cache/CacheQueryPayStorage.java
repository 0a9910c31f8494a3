package kd.ebg.aqap.business.payment.cache;

import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;

/**
 * Marks a state query as running, so the same batch is not queried twice at once; a mark left
 * behind runs out after a while.
 */
public class CacheQueryPayStorage {

    /**
     * A separate prefix keeps query marks apart from CachePayStorage's payment marks, so a batch
     * can be queried while its submit mark is held.
     */
    private static final String PREFIX = "eb_query_pay_lock_";
    /**
     * A stuck query mark runs out after 10 minutes, sooner than a payment mark.
     */
    private static final long EXPIRE_MINUTES = 10;

    /**
     * Takes the mark for the key; true when a query of it is already running.
     */
    public static boolean checkRepeatQuery(String key) {
        return CosmicCache.putIfAbsentWithExpire(PREFIX + key, String.valueOf(System.currentTimeMillis()),
                EXPIRE_MINUTES, TimeUnit.MINUTES) != null;
    }

    public static void releaseKey(String key) {
        CosmicCache.delete(PREFIX + key);
    }
}
