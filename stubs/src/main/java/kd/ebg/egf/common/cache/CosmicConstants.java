// Stand-in for the gateway framework's shared constants of detail records, alerts and bank
// login relations.
package kd.ebg.egf.common.cache;

public final class CosmicConstants {
    public static final Integer DETAIL_IS_KEY_REPEAT_N = 0;
    public static final Integer DETAIL_IS_KEY_REPEAT_Y = 1;
    public static final String DETAIL_RECORD_NOT_COMPLETED = "0";
    public static final int DETAIL_COMPENSATION_MAX_COUNT = 3;
    public static final String ALERT_TYPE_MOBILE = "mobile";
    public static final String BANK_LOGIN_REL_CONFIG_TYPE_PAY = "pay";

    private CosmicConstants() {
    }
}
