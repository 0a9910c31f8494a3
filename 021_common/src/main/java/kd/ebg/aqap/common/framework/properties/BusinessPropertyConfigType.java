package kd.ebg.aqap.common.framework.properties;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Groups of common business configuration items; an item's type holds the name, the screens show
 * the description.
 */
public enum BusinessPropertyConfigType {
    /**
     * The first argument is both the group's name and the type its items carry, so the two cannot
     * differ.
     */
    PAY_PARAM("pay_param", new MultiLangEnumBridge("付款参数", "BusinessPropertyConfigType_0", "ebg-aqap-common")),
    BIG_PAY_PARAM("big_pay_param", new MultiLangEnumBridge("大额付款参数", "BusinessPropertyConfigType_1", "ebg-aqap-common")),
    SYNC_PAY_PARAM("sync_pay_param", new MultiLangEnumBridge("付款状态同步参数", "BusinessPropertyConfigType_2", "ebg-aqap-common")),
    DETAIL_PARAM("detail_param", new MultiLangEnumBridge("交易明细参数", "BusinessPropertyConfigType_3", "ebg-aqap-common")),
    PROXY_PARAM("proxy_param", new MultiLangEnumBridge("代理参数", "BusinessPropertyConfigType_4", "ebg-aqap-common")),
    RECEIPT_UPLOAD_PARAM("receipt_upload_param", new MultiLangEnumBridge("回单上传参数", "BusinessPropertyConfigType_5", "ebg-aqap-common"));

    private final String name;
    private final MultiLangEnumBridge desc;

    BusinessPropertyConfigType(String name, MultiLangEnumBridge desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    /** The type the group's items carry, which is the group's name. */
    public String getType() {
        return name;
    }

    /**
     * The text is loaded on each call, in the current user's language.
     */
    public String getDesc() {
        return desc.loadKDString();
    }
}
