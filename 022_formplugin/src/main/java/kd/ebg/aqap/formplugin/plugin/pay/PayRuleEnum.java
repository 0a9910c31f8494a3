/*
 * Lists the payment features a pay routing rule can test, each pairing a lookup key with a
 * translated label. getEnumByName turns a stored key back into its constant.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * The features of a payment a pay routing rule can test; the name is the rule's key.
 */
public enum PayRuleEnum {
    SUB_BIZ_TYPE("subBizType", new MultiLangEnumBridge("子业务类型", "PayRuleEnum_0", "ebg-aqap-formplugin")),
    CURRENCY("currency", new MultiLangEnumBridge("币种", "PayRuleEnum_1", "ebg-aqap-formplugin")),
    AMOUNT("amount", new MultiLangEnumBridge("金额", "PayRuleEnum_2", "ebg-aqap-formplugin")),
    USE_CN("useCn", new MultiLangEnumBridge("用途", "PayRuleEnum_3", "ebg-aqap-formplugin")),
    EXPLANATION("explanation", new MultiLangEnumBridge("摘要", "PayRuleEnum_4", "ebg-aqap-formplugin")),
    INDIVIDUAL("individual", new MultiLangEnumBridge("是否对私", "PayRuleEnum_5", "ebg-aqap-formplugin")),
    SAME_BANK("sameBank", new MultiLangEnumBridge("是否同行", "PayRuleEnum_6", "ebg-aqap-formplugin")),
    MERGE("merge", new MultiLangEnumBridge("是否合并", "PayRuleEnum_7", "ebg-aqap-formplugin"));

    /**
     * The rule key. getEnumByName compares it without regard to case.
     */
    private final String name;
    private final MultiLangEnumBridge desc;

    PayRuleEnum(String name, MultiLangEnumBridge desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        // The label is built by the bridge on each call, not stored when the constant is created.
        return desc.loadKDString();
    }

    /**
     * Matched ignoring case; null for an unknown name.
     */
    public static PayRuleEnum getEnumByName(String name) {
        for (PayRuleEnum value : values()) {
            // equalsIgnoreCase returns false for a null argument, so a null name falls through to
            // the null result. For example, "SAMEBANK" finds SAME_BANK because its key "sameBank"
            // differs only in case.
            if (value.name.equalsIgnoreCase(name)) {
                return value;
            }
        }
        return null;
    }
}
