/*
 * Enumerates payment states, each pairing a numeric id, an English code and a label loaded through
 * MultiLangEnumBridge. The two static lookups scan values() one by one and fall back to ERROR
 * instead of returning null. An unknown id or label therefore cannot be told apart from a real
 * ERROR state.
 */
package kd.ebg.aqap.common.entity.biz.status;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 付款指令的状态。The ids of the shared states are the same as in CurAndFixedState and
 * FinancingState; ROLL_BACK is the payment's own state.
 */
public enum PaymentState {
    //= = 开始定义打包支付的状态 = =
    INITIAL(0, "INITIAL", new MultiLangEnumBridge("尚未处理,还未打包", "PaymentState_0", "ebg-aqap-common")),
    SEND_FAIL_TO_RESEND(1,
            "SEND_FAIL_TO_RESEND",
            new MultiLangEnumBridge("发送失败,需要重发", "PaymentState_1", "ebg-aqap-common")),
    /**
     * The ids are not contiguous: 2 to 6 and 8 are unused. A lookup of 5, for example, matches no
     * state and returns ERROR.
     */
    PACKAGED(7, "PACKAGED", new MultiLangEnumBridge("打包处理中", "PaymentState_2", "ebg-aqap-common")),
    SUBMITTING(9, "SUBMITTING", new MultiLangEnumBridge("正在提交银行", "PaymentState_3", "ebg-aqap-common")),
    SUBMITED(10, "SUBMITED", new MultiLangEnumBridge("银行处理中", "PaymentState_4", "ebg-aqap-common")),
    UNKNOWN(11, "UNKNOWN", new MultiLangEnumBridge("交易未确认", "PaymentState_5", "ebg-aqap-common")),
    SUCCESS(12, "SUCCESS", new MultiLangEnumBridge("交易成功", "PaymentState_6", "ebg-aqap-common")),
    FAIL(13, "FAIL", new MultiLangEnumBridge("交易失败", "PaymentState_7", "ebg-aqap-common")),
    ERROR(-1, "ERROR", new MultiLangEnumBridge("程序出错了", "PaymentState_8", "ebg-aqap-common")),
    DETAIL_BIZ_NO_INVALIDATED(14,
            "DETAIL_BIZ_NO_INVALIDATED", new MultiLangEnumBridge("明细业务编号重复。", "PaymentState_9", "ebg-aqap-common")),
    ROLL_BACK(15, "ROLL_BACK", new MultiLangEnumBridge("已回滚", "PaymentState_10", "ebg-aqap-common"));

    private int id;
    private String enName;
    private MultiLangEnumBridge cnName;

    PaymentState(int id, String enName, MultiLangEnumBridge cnName) {
        this.id = id;
        this.enName = enName;
        this.cnName = cnName;
    }

    public int getId() {
        return id;
    }

    /**
     * Loads the label through the bridge on each call rather than caching it, and getEnumByCnName
     * compares against this loaded text.
     */
    public String getCnName() {
        return cnName.loadKDString();
    }

    public String getEnName() {
        return enName;
    }

    public static PaymentState getEnumById(int id) {
        for (PaymentState state : values()) {
            if (state.getId() == id) {
                return state;
            }
        }
        return ERROR;
    }

    public static PaymentState getEnumByCnName(String cnName) {
        for (PaymentState state : values()) {
            // Calls getCnName on each state in turn, and matching ignores case. A null cnName
            // argument makes equalsIgnoreCase return false for every state, so the lookup ends in
            // ERROR.
            if (state.getCnName().equalsIgnoreCase(cnName)) {
                return state;
            }
        }
        return ERROR;
    }
}
