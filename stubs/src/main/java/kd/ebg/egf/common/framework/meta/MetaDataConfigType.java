// Stand-in for the gateway framework's groups of bank login configuration fields: each group has a
// name (stored on the field), a category ("bank" or "receipt"), a title and a remark.
package kd.ebg.egf.common.framework.meta;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum MetaDataConfigType {
    BASE_CONFIG("base_config", "bank", new MultiLangEnumBridge("基础配置", "MetaDataConfigType_0", "ebg-egf-common"), null),
    BANKS_CONFIG("banks_config", "bank", new MultiLangEnumBridge("银行配置", "MetaDataConfigType_1", "ebg-egf-common"), null),
    EXTRA_CONFIG("extra_config", "bank", new MultiLangEnumBridge("扩展配置", "MetaDataConfigType_2", "ebg-egf-common"), null),
    PGP_CONFIG("pgp_config", "bank", new MultiLangEnumBridge("PGP配置", "MetaDataConfigType_3", "ebg-egf-common"),
            new MultiLangEnumBridge("银行文件需要PGP加解密时填写。", "MetaDataConfigType_4", "ebg-egf-common")),
    PROXY_CONFIG("proxy_config", "bank", new MultiLangEnumBridge("前置代理配置", "MetaDataConfigType_5", "ebg-egf-common"),
            new MultiLangEnumBridge("代理程序与银行前置机部署在一起时填写。", "MetaDataConfigType_6", "ebg-egf-common")),
    ATTACHMENT_SFTP_CONFIG("attachment_sftp_config", "bank", new MultiLangEnumBridge("附件SFTP配置", "MetaDataConfigType_7", "ebg-egf-common"), null),
    EXCLUSIVE_CONFIG("exclusive_config", "bank", new MultiLangEnumBridge("专属配置", "MetaDataConfigType_8", "ebg-egf-common"), null),
    DEVICE_CONFIG("device_config", "bank", new MultiLangEnumBridge("设备配置", "MetaDataConfigType_9", "ebg-egf-common"), null),
    RECEIPT_ACHIEVEWAY_CONFIG("receipt_achieveway_config", "receipt", new MultiLangEnumBridge("回单获取方式", "MetaDataConfigType_10", "ebg-egf-common"), null),
    RECEIPT_CONFIG("receipt_config", "receipt", new MultiLangEnumBridge("回单配置", "MetaDataConfigType_11", "ebg-egf-common"), null);

    private final String name;
    private final String type;
    private final MultiLangEnumBridge desc;
    private final MultiLangEnumBridge remark;

    MetaDataConfigType(String name, String type, MultiLangEnumBridge desc, MultiLangEnumBridge remark) {
        this.name = name;
        this.type = type;
        this.desc = desc;
        this.remark = remark;
    }

    public String getName() {
        return name;
    }

    private static MetaDataConfigType byName(String name) {
        for (MetaDataConfigType value : values()) {
            if (value.name.equalsIgnoreCase(name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The category of the group of that name, or null for an unknown group.
     */
    public static String getTypeByName(String name) {
        MetaDataConfigType value = byName(name);
        return value == null ? null : value.type;
    }

    public static String getDescByName(String name) {
        MetaDataConfigType value = byName(name);
        return value == null ? name : value.desc.loadKDString();
    }

    /**
     * The group's remark, or null when it has none.
     */
    public static String getRemarkByName(String name) {
        MetaDataConfigType value = byName(name);
        return value == null || value.remark == null ? null : value.remark.loadKDString();
    }
}
