/*
 * Lists the current, fixed and notice deposit business types. Each carries an internal name, a
 * localized display name, a code string and a query name. findByName and findQByName match the
 * internal name case-insensitively and fall back to ERROR when nothing matches.
 */
package kd.ebg.aqap.business.currentandfixed;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum CurAndFixedBizType {
    CURRENT_TO_FIXED("currentToFixed", new MultiLangEnumBridge("活转定", "CurAndFixedBizType_0", "ebg-aqap-business"), "0", "queryCurrentToFixed"),
    FIXED_TO_CURRENT("fixedToCurrent", new MultiLangEnumBridge("定转活", "CurAndFixedBizType_1", "ebg-aqap-business"), "1", "queryFixedToCurrent"),
    CURRENT_TO_NOTICE("currentToNotice", new MultiLangEnumBridge("活转通知", "CurAndFixedBizType_2", "ebg-aqap-business"), "2", "queryCurrentToNotice"),
    NOTICE_TO_CURRENT("noticeToCurrent", new MultiLangEnumBridge("通知建立", "CurAndFixedBizType_3", "ebg-aqap-business"), "3", "queryNoticeToCurrent"),
    /**
     * This type and NTS_CANCEL reuse NOTICE_TO_CURRENT's query name, e.g.
     * findQByName("withdrawFromNAcc") returns "queryNoticeToCurrent".
     */
    WITHDRAW_NTS_BAL("withdrawFromNAcc", new MultiLangEnumBridge("直接支取通知存款。", "CurAndFixedBizType_4", "ebg-aqap-business"), "4", "queryNoticeToCurrent"),
    NTS_CANCEL("cancelNotification", new MultiLangEnumBridge("取消通知", "CurAndFixedBizType_5", "ebg-aqap-business"), "5", "queryNoticeToCurrent"),
    ERROR("error", new MultiLangEnumBridge("未知业务", "CurAndFixedBizType_6", "ebg-aqap-business"), "-1","nil");


    private final String name;
    private final MultiLangEnumBridge cnName;
    private final String code;
    private final String qName;

    CurAndFixedBizType(String name, MultiLangEnumBridge cnName, String code, String qName) {
        this.name = name;
        this.cnName = cnName;
        this.code = code;
        this.qName = qName;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public String getQName() {
        return this.qName;
    }

    /**
     * The localized text is loaded on every call rather than cached.
     */
    public String getCnName() {
        return this.cnName.loadKDString();
    }

    /**
     * An unknown or null name yields ERROR because equalsIgnoreCase(null) is false.
     */
    public static CurAndFixedBizType findByName(String name) {
        for (CurAndFixedBizType bizTypes : values()) {
            if (bizTypes.getName().equalsIgnoreCase(name)) {
                return bizTypes;
            }
        }
        return ERROR;
    }

    /**
     * Same matching as findByName, but returns the query name; an unknown or null name yields
     * ERROR's "nil".
     */
    public static String findQByName(String name) {
        for (CurAndFixedBizType bizTypes : values()) {
            if (bizTypes.getName().equalsIgnoreCase(name)) {
                return bizTypes.getQName();
            }
        }
        return ERROR.getQName();
    }
}
