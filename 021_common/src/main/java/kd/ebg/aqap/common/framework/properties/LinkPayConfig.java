/*
 * Enumerates the three linked-payment modes a bank version can offer, each with a
 * language-independent key and a multilingual name and description.
 * PropertyConfig.getLinkPayConfigs returns a list of these, and null there means the bank offers
 * none.
 */
package kd.ebg.aqap.common.framework.properties;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * The ways a bank can carry out a linked payment (a child account paying out through its parent
 * account).
 */
public enum LinkPayConfig {
    COMMON_PAY("common_pay",
            new MultiLangEnumBridge("普通支付", "LinkPayConfig_0", "ebg-aqap-common"),
            new MultiLangEnumBridge("普通支付：不做联动，直接对外支付。", "LinkPayConfig_1", "ebg-aqap-common")),
    ALLOCATION_AND_PAY("allocation_and_pay",
            new MultiLangEnumBridge("资金调拨与对外支付", "LinkPayConfig_2", "ebg-aqap-common"),
            new MultiLangEnumBridge("资金调拨与对外支付：先将资金下拨到付款账户，再对外支付，支付失败时资金上划。", "LinkPayConfig_3", "ebg-aqap-common")),
    NATIVE_LINK_PAY("native_link_pay",
            new MultiLangEnumBridge("银行联动支付", "LinkPayConfig_4", "ebg-aqap-common"),
            new MultiLangEnumBridge("银行联动支付：由银行完成资金下拨与对外支付。", "LinkPayConfig_5", "ebg-aqap-common"));

    /**
     * Only the key is the same in every language, so it is the one to use as a stored or compared
     * value. The name and description are display texts.
     */
    private final String key;
    private final MultiLangEnumBridge mlName;
    private final MultiLangEnumBridge mlDesc;

    LinkPayConfig(String key, MultiLangEnumBridge mlName, MultiLangEnumBridge mlDesc) {
        this.key = key;
        this.mlName = mlName;
        this.mlDesc = mlDesc;
    }

    public String getKey() {
        return key;
    }

    /**
     * getName and getDesc resolve the text for the current language on each call. getMlName and
     * getMlDesc return the bridges themselves, so callers can resolve the text later.
     */
    public String getName() {
        return mlName.loadKDString();
    }

    public String getDesc() {
        return mlDesc.loadKDString();
    }

    public MultiLangEnumBridge getMlName() {
        return mlName;
    }

    public MultiLangEnumBridge getMlDesc() {
        return mlDesc;
    }
}
