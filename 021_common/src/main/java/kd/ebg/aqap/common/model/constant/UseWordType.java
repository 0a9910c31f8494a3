package kd.ebg.aqap.common.model.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Each constant pairs a numeric code with a multi-language description. The description text is
 * loaded per call through the bridge, so getDesc follows the current language.
 */
public enum UseWordType {
    SYSTEM(0, new MultiLangEnumBridge("系统默认关键字","UseWordType_0","ebg-aqap-common")),
    USER(1, new MultiLangEnumBridge("用户自定义关键字。","UseWordType_1","ebg-aqap-common")),
    ;
    private int value;
    private MultiLangEnumBridge desc;

    private UseWordType(int value, MultiLangEnumBridge desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public int getValue() {
        return value;
    }

    /**
     * Sets value.
     *
     * @param value the value
     */
    public void setValue(int value) {
        // Enum constants are shared singletons, so this changes the value for every user of the
        // constant in the JVM.
        this.value = value;
    }

    /**
     * Gets desc.
     *
     * @return the desc
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    /**
     * Sets desc.
     *
     * @param desc the desc
     */
    public void setDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
    }
}
