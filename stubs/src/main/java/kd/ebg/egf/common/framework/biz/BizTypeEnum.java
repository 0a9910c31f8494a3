// Stand-in for the gateway framework's business types: the business name a request carries, its
// title, whether it keeps a business log and whether it is answered synchronously.
package kd.ebg.egf.common.framework.biz;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum BizTypeEnum {
    BALANCE("balance", new MultiLangEnumBridge("余额查询", "BizTypeEnum_0", "ebg-egf-common"), true, true),
    DETAIL("hisDetail", new MultiLangEnumBridge("交易明细查询", "BizTypeEnum_1", "ebg-egf-common"), true, true),
    PAY("PAY", new MultiLangEnumBridge("付款", "BizTypeEnum_2", "ebg-egf-common"), true, false),
    LINK_PAY("LINK_PAY", new MultiLangEnumBridge("联动付款", "BizTypeEnum_3", "ebg-egf-common"), true, false),
    OVERSEAPAY("OVERSEAPAY", new MultiLangEnumBridge("境外付款", "BizTypeEnum_4", "ebg-egf-common"), true, false),
    UPDATE_PAY_STATUS("UPDATE_PAY_STATUS", new MultiLangEnumBridge("更新付款状态", "BizTypeEnum_5", "ebg-egf-common"), true, true),
    MOCK_PAY_TEST("MOCK_PAY_TEST", new MultiLangEnumBridge("模拟付款测试", "BizTypeEnum_6", "ebg-egf-common"), true, false),
    QUERY_FINANCING("QUERY_FINANCING", new MultiLangEnumBridge("理财查询", "BizTypeEnum_7", "ebg-egf-common"), true, true),
    QUERY_BUY_FINANCING("QUERY_BUY_FINANCING", new MultiLangEnumBridge("理财购买查询", "BizTypeEnum_8", "ebg-egf-common"), true, true),
    CURRENT_AND_FIXED("CurrentAndFixed", new MultiLangEnumBridge("活期转定期", "BizTypeEnum_9", "ebg-egf-common"), true, false),
    QUERY_CUR_AND_FIXED("QueryCurAndFixed", new MultiLangEnumBridge("活定期查询", "BizTypeEnum_10", "ebg-egf-common"), true, true),
    BALANCE_RECONCILIATION("balanceReconciliation", new MultiLangEnumBridge("余额对账", "BizTypeEnum_11", "ebg-egf-common"), true, false),
    QUERY_BALANCE_STATEMENT("queryBalanceStatement", new MultiLangEnumBridge("余额对账单查询", "BizTypeEnum_12", "ebg-egf-common"), true, true),
    CANCEL_APPLY("cancelApply", new MultiLangEnumBridge("撤销申请", "BizTypeEnum_13", "ebg-egf-common"), true, true),
    OPEN_CREDIT("openCredit", new MultiLangEnumBridge("信用证开证", "BizTypeEnum_14", "ebg-egf-common"), true, false),
    QUERY_CREDIT("queryCredit", new MultiLangEnumBridge("信用证查询", "BizTypeEnum_15", "ebg-egf-common"), true, true),
    PING("ping", new MultiLangEnumBridge("前置机连通测试", "BizTypeEnum_16", "ebg-egf-common"), false, true),
    BANK_LOGIN_CONFIG("bankLoginConfig", new MultiLangEnumBridge("银行登录配置查询", "BizTypeEnum_17", "ebg-egf-common"), false, true),
    BANK_LOGIN_DETAIL("bankLoginDetail", new MultiLangEnumBridge("银行登录详情查询", "BizTypeEnum_18", "ebg-egf-common"), false, true),
    LIST_LOGIN("listLogin", new MultiLangEnumBridge("银行登录列表查询", "BizTypeEnum_19", "ebg-egf-common"), false, true),
    LIST_LICENSE_DETAIL("listLicenseDetail", new MultiLangEnumBridge("许可详情查询", "BizTypeEnum_20", "ebg-egf-common"), false, true),
    SYNC_ACCOUNT("syncAccount", new MultiLangEnumBridge("同步账号", "BizTypeEnum_21", "ebg-egf-common"), false, true),
    SYNC_BANK_LOGIN("syncBankLogin", new MultiLangEnumBridge("同步银行登录", "BizTypeEnum_22", "ebg-egf-common"), false, true);

    private final String name;
    private final MultiLangEnumBridge desc;
    private final boolean needBizLog;
    private final boolean syn;

    BizTypeEnum(String name, MultiLangEnumBridge desc, boolean needBizLog, boolean syn) {
        this.name = name;
        this.desc = desc;
        this.needBizLog = needBizLog;
        this.syn = syn;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc.loadKDString();
    }

    public boolean isNeedBizLog() {
        return needBizLog;
    }

    public boolean isSyn() {
        return syn;
    }

    /**
     * The type of that business name (case ignored), or null for an unknown name.
     */
    public static BizTypeEnum getBizTypeEnumByName(String name) {
        for (BizTypeEnum value : values()) {
            if (value.name.equalsIgnoreCase(name)) {
                return value;
            }
        }
        return null;
    }
}
