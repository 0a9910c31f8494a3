/*
 * Three expiry buckets, each pairing a lowercase type code with a multi-language name that getName
 * loads on each call.
 */
package kd.ebg.aqap.common.model.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Expiry bucket of a certificate.
 */
public enum CertExpire {
    HAVE_EXPIRE("have_expire", new MultiLangEnumBridge("已过期", "CertExpire_0", "ebg-aqap-common")),
    WILL_EXPIRE("will_expire", new MultiLangEnumBridge("即将过期", "CertExpire_1", "ebg-aqap-common")),
    NOT_EXPIRE("not_expire", new MultiLangEnumBridge("未过期", "CertExpire_2", "ebg-aqap-common"));

    private String type;
    private MultiLangEnumBridge name;

    CertExpire(String type, MultiLangEnumBridge name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        // Calls loadKDString on every call rather than caching the result, so the text follows
        // whatever language the bridge resolves at that moment.
        return name.loadKDString();
    }

    /**
     * Case-insensitive; an unknown type gives an empty name.
     */
    public static String getNameByType(String type) {
        for (CertExpire expire : values()) {
            // equalsIgnoreCase returns false for null, so a null type matches no constant and
            // falls through to the empty result. For example, "WILL_EXPIRE" matches will_expire.
            if (expire.getType().equalsIgnoreCase(type)) {
                return expire.getName();
            }
        }
        return "";
    }
}
