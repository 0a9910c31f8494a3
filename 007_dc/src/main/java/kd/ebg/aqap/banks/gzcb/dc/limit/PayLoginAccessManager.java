/*
 * Keeps one `PayLoginAccess` ticket per bank login ID, creating it on first request. Callers with
 * the same login ID therefore share one ticket and are serialized by it.
 */
package kd.ebg.aqap.banks.gzcb.dc.limit;

import java.util.HashSet;
import java.util.Set;

import kd.ebg.egf.common.context.RequestContextUtils;

public class PayLoginAccessManager {

    /**
     * Entries are only ever added, so each ticket lasts as long as the class does.
     */
    private static Set<PayLoginAccess> accessSet = new HashSet<>();

    public static PayLoginAccess searchLock() {
        String key = RequestContextUtils.getRequestContext().getBankLoginID();
        return searchLock(key);
    }

    /**
     * The linear search and the insert run under the class lock, so two threads asking for a new
     * key at once still get the same instance.
     */
    public static synchronized PayLoginAccess searchLock(String key) {
        for (PayLoginAccess access : accessSet) {
            if (access.getKey().equals(key)) {
                return access;
            }
        }

        PayLoginAccess newAccess = new PayLoginAccess(key);
        accessSet.add(newAccess);
        return newAccess;
    }

}
