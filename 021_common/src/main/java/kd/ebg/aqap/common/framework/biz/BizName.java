package kd.ebg.aqap.common.framework.biz;

/**
 * Top-level business types; the nested enums list the sub-types of one business type each.
 */
public enum BizName {
    BALANCE, // 余额查询
    BALANCE_RECONCILIATION, // 余额对账查询
    APPLY, // 账号申请
    DETAIL, // 交易明细
    PAY, // 付款
    QUERY_PAY, // 付款状态查询
    SYNC_ACCOUNT, // 账号同步
    OVERSEAPAY,//国际支付
    LINK_PAY,//在线支付
    UPDATE_PAY_STATUS,//支付状态修改
    NOTE_PAYABLE, // 票据付款
    QUERY_NOTE_PAYABLE,//票据付款状态查询
    NOTE_RECEIVABLE, // 票据收款
    /**
     * 票据收款状态查询
     */
    QUERY_NOTE_RECEIVABLE,
    NOTE_DETAIL, // 票据明细
    QUERY_CURRENTANDFIXED, // 定期存款产品查询
    UPDATE_CAF_STATUS, // 定期存款状态更新
    CURRENTANDFIXED, // 定期存款开立
    BUY_FINANCING, // 申购理财
    QUERY_BUY_FINANCING, // 申购理财份额查询
    REDEEM_FINANCING, // 赎回理财
    QUERY_REDEEM_FINANCING, // 赎回理财份额查询
    QUERY_FINANCING, // 理财产品查询
    UPDATE_FINANCING_STATUS, // 理财状态更新
    QUERYCREDIT, // 授信查询
    OPEN_CREDIT, // 受理授信
    QUERY_OPEN_CREDIT, // 授信状态查询
    QUERYCREDITRECEIVED, // 授信额度查询（已领用）
    /**
     * 上传附件
     */
    ATTACHMENT_UPLOAD,
    ;

    public enum OpenCredit {
        OPEN_CREDIT, // 受理授信
        QUERY_OPEN_CREDIT, // 授信状态查询
        ;
    }

    public enum QueryCredit {
        QUERYCREDIT, // 授信查询
        ;
    }

    public enum QueryCreditReceived {
        QUERYCREDITRECEIVED, // 授信额度查询（已领用）
        ;
    }

    /**
     * Lower-case name as it stands; callers refer to it by this exact name.
     */
    public enum downloadFile {
        DOWNLOAD_FILE, // 下载文件
        ;
    }

    public enum Balance {
        TODAY_BALANCE, // 当天余额查询
        HISTORY_BALANCE, // 历史余额查询
        /**
         * 批量余额查询
         */
        BATCH_BALANCE
    }

    public enum BalanceReconciliation {
        BALANCE_STATEMENT, // 生成余额对账单
        BALANCE_RECONCILIATION, // 上载余额对账单
        QUERY_BALANCE_RECONCILIATION // 余额对账结果查询
    }

    public enum Apply {
        APPLY, // 账号申请
        QUERY_APPLY // 账号申请查询
        ;
    }

    /**
     * TODAY_DETAIL 当天明细, HISTORY_DETAIL 历史明细
     */
    public enum Detail {
        TODAY_DETAIL, HISTORY_DETAIL
    }

    public enum Pay {
        COMPANY, // 公司付款
        INDIVIDUAL,//个人支付
        INCOME,//代收
        PAY_FOR_CAPITAL_ALLOCATION,//资金调拨
        SALARY,//工资单
        PAY_FOR_SALARY,//员工代发
        PAY_FOR_LINKPAY,//在线支付 单笔支付
        PAY_FOR_AGENTPAY,//在线支付 批量支付
        WITHDRAWAL,//提现
        RECHARGE,//充值
    }

    /**
     * Has the same constant names as Pay, so a pay sub-type can be paired with its status query by
     * name.
     */
    public enum QueryPay {
        COMPANY, // 公司付款
        INDIVIDUAL,//个人支付
        INCOME,
        PAY_FOR_CAPITAL_ALLOCATION,
        SALARY,
        PAY_FOR_SALARY,
        PAY_FOR_LINKPAY,
        PAY_FOR_AGENTPAY,
        WITHDRAWAL,
        RECHARGE,
        ;
    }

    public enum AttachmentUpload {
        ATTACHMENT_UPLOAD, // 上传附件
        ;
    }
}
