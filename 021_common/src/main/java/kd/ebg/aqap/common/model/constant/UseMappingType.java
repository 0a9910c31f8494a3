package kd.ebg.aqap.common.model.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Kind of a purpose keyword mapping: a fixed purpose, a base keyword to look for in the text, or
 * the default purpose.
 */
public enum UseMappingType {
    /**
     * The stored numbers come from getValue, not ordinal(), so reordering constants keeps them. No
     * lookup by number exists here.
     */
    FIX(0, new MultiLangEnumBridge("固定用途", "UseMappingType_0", "ebg-aqap-common")),
    BASE(1, new MultiLangEnumBridge("基础用途", "UseMappingType_1", "ebg-aqap-common")),
    DEFAULT(2, new MultiLangEnumBridge("默认用途", "UseMappingType_2", "ebg-aqap-common"));

    private int value;
    private MultiLangEnumBridge desc;

    UseMappingType(int value, MultiLangEnumBridge desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    /**
     * The description is loaded in the current language on each call.
     */
    public String getDesc() {
        return desc.loadKDString();
    }
}
