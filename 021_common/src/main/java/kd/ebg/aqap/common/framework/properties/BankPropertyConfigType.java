/*
 * Lists the groups that bank configuration items are sorted into. Each group has a fixed key that
 * items carry as their type, plus a multilingual label for the configuration screens.
 */
package kd.ebg.aqap.common.framework.properties;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Groups of bank configuration items; an item's type holds the name, the screens show the
 * description.
 */
public enum BankPropertyConfigType {
    SAFE_PREVENT_DUP("safe_prevent_dup", new MultiLangEnumBridge("安全与防重", "BankPropertyConfigType_0", "ebg-aqap-common")),
    BAL_DETAIL_PARAM("bal_detail_param", new MultiLangEnumBridge("余额明细参数", "BankPropertyConfigType_1", "ebg-aqap-common")),
    PAY_BIZ_PARAM("pay_biz_param", new MultiLangEnumBridge("付款业务参数", "BankPropertyConfigType_2", "ebg-aqap-common")),
    PAY_FOR_SALARY_PARAM("pay_for_salary_param", new MultiLangEnumBridge("代发工资参数", "BankPropertyConfigType_3", "ebg-aqap-common")),
    ALLOCATION_PAY_PARAM("allocation_pay_param", new MultiLangEnumBridge("资金调拨参数", "BankPropertyConfigType_4", "ebg-aqap-common")),
    LINK_PAY_PARAM("link_pay_param", new MultiLangEnumBridge("联动支付参数", "BankPropertyConfigType_5", "ebg-aqap-common")),
    RECEIPT_PARAM("receipt_param", new MultiLangEnumBridge("电子回单参数", "BankPropertyConfigType_6", "ebg-aqap-common")),
    UPLOAD_PARAM("upload_param", new MultiLangEnumBridge("文件上传参数", "BankPropertyConfigType_7", "ebg-aqap-common"));

    /**
     * The key does not depend on the language, unlike the description, so it is the value that
     * identifies the group.
     */
    private final String name;
    private final MultiLangEnumBridge desc;

    BankPropertyConfigType(String name, MultiLangEnumBridge desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        // The label is resolved through the resource bridge on every call. The text therefore
        // follows the current language instead of being fixed when the enum loads.
        return desc.loadKDString();
    }
}
