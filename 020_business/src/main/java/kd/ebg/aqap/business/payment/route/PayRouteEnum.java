/*
 * Names the payment features and configuration steps that a routing trace records. Each entry
 * holds default Chinese text and a resource key. getDesc looks the text up by that key in the
 * ebg-aqap-business bundle on every call; the text is not stored.
 */
package kd.ebg.aqap.business.payment.route;

import kd.bos.dataentity.resource.ResManager;

/**
 * The payment features a routing step looks at, as named in the routing trace.
 */
public enum PayRouteEnum {
    BIZ_TYPE("业务类型", "PayRouteEnum_0"),
    CURRENCY("币种", "PayRouteEnum_1"),
    MERGE("是否合并付款", "PayRouteEnum_2"),
    SAME_CITY("是否同城", "PayRouteEnum_3"),
    SAME_BANK("是否同行", "PayRouteEnum_4"),
    INDIVIDUAL("是否对私", "PayRouteEnum_5"),
    URGENT("是否加急", "PayRouteEnum_6"),
    FORCE("是否强制", "PayRouteEnum_7"),
    USE_CN("用途", "PayRouteEnum_8"),
    SINGLE("付款笔数", "PayRouteEnum_9"),
    ACCOUNT_CONFIG("账号配置", "PayRouteEnum_10"),
    BUS_CONFIG("业务配置", "PayRouteEnum_11"),
    IMPL("付款接口", "PayRouteEnum_12"),
    BANK_PAY_CODE("银行付款接口代码", "PayRouteEnum_13"),
    QUERY_IMPL("付款查询接口", "PayRouteEnum_14"),
    BANK_QUERY_PAY_CODE("银行付款查询接口代码", "PayRouteEnum_15");

    /**
     * desc and resKey are used only together in getDesc; changing a resKey separates the entry
     * from the bundle text stored under the old key.
     */
    private final String desc;
    private final String resKey;

    PayRouteEnum(String desc, String resKey) {
        this.desc = desc;
        this.resKey = resKey;
    }

    public String getDesc() {
        return ResManager.loadKDString(desc, resKey, "ebg-aqap-business");
    }
}
