package kd.ebg.aqap.business.balancereconciliation.utils;

/**
 * Keys of the statement query.
 */
public class StatementUtil {

    /**
     * Cache key marking a statement query of an account, currency and month range in progress.
     */
    public static String getCacheKey(String accNo, String currency, String startMonth, String endMonth) {
        // Both months end the key, so each distinct range gets its own marker.
        return "aqap_balance_statement_" + accNo + "_" + currency + "_" + startMonth + "_" + endMonth;
    }
}
