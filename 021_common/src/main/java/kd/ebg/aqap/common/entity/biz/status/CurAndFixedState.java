/*
 * Lists the states of packaged payments (INITIAL through FAIL, plus ERROR), followed by states for
 * a duplicated detail number and for notice cancellation (the NTS_ constants), each with an id, an
 * English name and a display text. Lookups by id, English name or display text return ERROR when
 * nothing matches.
 */
package kd.ebg.aqap.common.entity.biz.status;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum CurAndFixedState {

    //= = 开始定义打包支付的状态 = =
    INITIAL(0, "INITIAL", new MultiLangEnumBridge("尚未处理,还未打包", "CurAndFixedState_0", "ebg-aqap-common")),
    SEND_FAIL_TO_RESEND(1,
            "SEND_FAIL_TO_RESEND",
            new MultiLangEnumBridge("发送失败,需要重发", "CurAndFixedState_1", "ebg-aqap-common")),
    PACKAGED(7, "PACKAGED", new MultiLangEnumBridge("打包处理中", "CurAndFixedState_4", "ebg-aqap-common")),
    SUBMITTING(9, "SUBMITTING", new MultiLangEnumBridge("正在提交银行", "CurAndFixedState_5", "ebg-aqap-common")),
    SUBMITED(10, "SUBMITED", new MultiLangEnumBridge("银行处理中", "CurAndFixedState_6", "ebg-aqap-common")),
    UNKNOWN(11, "UNKNOWN", new MultiLangEnumBridge("交易未确认", "CurAndFixedState_7", "ebg-aqap-common")),
    SUCCESS(12, "SUCCESS", new MultiLangEnumBridge("交易成功", "CurAndFixedState_8", "ebg-aqap-common")),
    FAIL(13, "FAIL", new MultiLangEnumBridge("交易失败", "CurAndFixedState_9", "ebg-aqap-common")),
    /**
     * Ids leave gaps (0, 1, 7, 9 to 14, 20 to 23 and -1), so stored ids must be resolved with
     * getEnumById, not with ordinal() or arithmetic. For example, SUBMITTING has ordinal 3 but id
     * 9.
     */
    ERROR(-1, "ERROR", new MultiLangEnumBridge("程序出错了", "CurAndFixedState_10", "ebg-aqap-common")),


    //= = 开始定义非打包支付的误操作状态 = =

    DETAIL_BIZ_NO_INVALIDATED(14,
            "DETAIL_BIZ_NO_INVALIDATED", new MultiLangEnumBridge("明细业务编号重复。", "CurAndFixedState_11", "ebg-aqap-common")),

    NTS_CANCEL_FINISHED(20, "NTS_CANCEL_FINISHED",
            new MultiLangEnumBridge("成功取消通知", "", "")),
    NTS_CANCEL_FAILED(21, "NTS_CANCEL_FAILED",
            new MultiLangEnumBridge("取消通知失败", "", "")),
    NTS_CANCEL_SUBMITTED(22, "NTS_CANCEL_SUBMITTED",
            new MultiLangEnumBridge("取消通知请求正在处理中", "", "")),

    NTS_CANCEL_REQ(23, "NTS_CANCEL_REQ", new MultiLangEnumBridge("取消通知请求", "", ""));


    private int id;
    private String enName;
    private MultiLangEnumBridge cnName;

    CurAndFixedState(int id, String enName, MultiLangEnumBridge cnName) {
        this.id = id;
        this.enName = enName;
        this.cnName = cnName;
    }

    public int getId() {
        return id;
    }

    public String getCnName() {
        return cnName.loadKDString();
    }

    public String getEnName() {
        return enName;
    }

    public static CurAndFixedState getEnumById(int id) {
        for (CurAndFixedState state : values()) {
            if (state.getId() == id) {
                return state;
            }
        }
        return ERROR;
    }

    /**
     * Uses equalsIgnoreCase, so "success" finds SUCCESS. A null argument compares false against
     * every constant and yields ERROR.
     */
    public static CurAndFixedState getEnumByEnName(String enName) {
        for (CurAndFixedState state : values()) {
            if (state.getEnName().equalsIgnoreCase(enName)) {
                return state;
            }
        }
        return ERROR;
    }

    /**
     * Also ignores case, but compares against the text loaded at call time, so the input must
     * match the current language's text for a constant to be found.
     */
    public static CurAndFixedState getEnumByCnName(String cnName) {
        for (CurAndFixedState state : values()) {
            if (state.getCnName().equalsIgnoreCase(cnName)) {
                return state;
            }
        }
        return ERROR;
    }
}
