package kd.ebg.aqap.common.model.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Kind of certificate: the platform's own certificate or one bound to a bank login.
 */
public enum CertTypeEnum {
    /**
     * The numbers start at 1, so getNameByType(0) gives "". The constant names stand as spelled.
     */
    PLATEFORM(1, new MultiLangEnumBridge("平台证书", "CertTypeEnum_0", "ebg-aqap-common")),
    BANKLOGIN(2, new MultiLangEnumBridge("银行登录证书", "CertTypeEnum_1", "ebg-aqap-common"));

    private Integer type;
    private MultiLangEnumBridge name;

    CertTypeEnum(Integer type, MultiLangEnumBridge name) {
        this.type = type;
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    /**
     * The localized text is loaded on each call.
     */
    public String getName() {
        return name.loadKDString();
    }

    /**
     * An unknown type gives an empty name.
     */
    public static String getNameByType(int type) {
        for (CertTypeEnum certType : values()) {
            // getType returns an Integer, and comparing it with an int unboxes it, so == compares
            // values. getNameByType(2) gives the bank login name.
            if (certType.getType() == type) {
                return certType.getName();
            }
        }
        return "";
    }
}
