// Stand-in for the host platform's shared cache as the gateway framework uses it: string values
// with an expiry, kept in this process's memory.
package kd.ebg.egf.common.cache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class CosmicCache {
    private static final ConcurrentHashMap<String, Entry> CACHE = new ConcurrentHashMap<>();

    private static final class Entry {
        final String value;
        final long expireAt;

        Entry(String value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expireAt;
        }
    }

    private CosmicCache() {
    }

    public static String get(String key) {
        Entry entry = CACHE.get(key);
        if (entry == null) {
            return null;
        }
        if (entry.expired()) {
            CACHE.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    public static boolean contains(String key) {
        return get(key) != null;
    }

    public static void delete(String key) {
        CACHE.remove(key);
    }

    /**
     * Stores the value unless a live one is there; returns the live value that was there, or null
     * when this call stored it.
     */
    public static String putIfAbsentWithExpire(String key, String value, long timeout, TimeUnit unit) {
        Entry fresh = new Entry(value, System.currentTimeMillis() + unit.toMillis(timeout));
        while (true) {
            Entry old = CACHE.putIfAbsent(key, fresh);
            if (old == null) {
                return null;
            }
            if (!old.expired()) {
                return old.value;
            }
            if (CACHE.replace(key, old, fresh)) {
                return null;
            }
        }
    }
}
