/*
 * Lists financing transaction states, each with an id, an English name and a display text, using
 * the same ids as CurAndFixedState for the states the two share. Lookups by id, by English name
 * ignoring case, or by the current display text return ERROR when nothing matches.
 */
package kd.ebg.aqap.common.entity.biz.status;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum FinancingState {
    //= = 开始定义打包支付的状态 = =
    INITIAL(0, "INITIAL", new MultiLangEnumBridge("尚未处理,还未打包", "FinancingState_0", "ebg-aqap-common")),
    SEND_FAIL_TO_RESEND(1,
            "SEND_FAIL_TO_RESEND",
            new MultiLangEnumBridge("发送失败,需要重发", "FinancingState_1", "ebg-aqap-common")),
    PACKAGED(7, "PACKAGED", new MultiLangEnumBridge("打包处理中", "FinancingState_2", "ebg-aqap-common")),
    SUBMITTING(9, "SUBMITTING", new MultiLangEnumBridge("正在提交银行", "FinancingState_3", "ebg-aqap-common")),
    SUBMITED(10, "SUBMITED", new MultiLangEnumBridge("银行处理中", "FinancingState_4", "ebg-aqap-common")),
    UNKNOWN(11, "UNKNOWN", new MultiLangEnumBridge("交易未确认", "FinancingState_5", "ebg-aqap-common")),
    SUCCESS(12, "SUCCESS", new MultiLangEnumBridge("交易成功", "FinancingState_6", "ebg-aqap-common")),
    FAIL(13, "FAIL", new MultiLangEnumBridge("交易失败", "FinancingState_7", "ebg-aqap-common")),
    /**
     * ERROR is declared before DETAIL_BIZ_NO_INVALIDATED, so ordinal order does not follow id
     * order: DETAIL_BIZ_NO_INVALIDATED has ordinal 9 but id 14.
     */
    ERROR(-1, "ERROR", new MultiLangEnumBridge("程序出错了", "FinancingState_8", "ebg-aqap-common")),
    DETAIL_BIZ_NO_INVALIDATED(14,
            "DETAIL_BIZ_NO_INVALIDATED", new MultiLangEnumBridge("明细业务编号重复。", "FinancingState_9", "ebg-aqap-common"));

    private int id;
    private String enName;
    private MultiLangEnumBridge cnName;

    FinancingState(int id, String enName, MultiLangEnumBridge cnName) {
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

    /**
     * Scans all ten constants in turn. getEnumById(8) finds nothing and returns ERROR, whose own
     * id is -1, so the returned state's id can differ from the argument.
     */
    public static FinancingState getEnumById(int id) {
        for (FinancingState state : values()) {
            if (state.getId() == id) {
                return state;
            }
        }
        return ERROR;
    }

    public static FinancingState getEnumByEnName(String enName) {
        for (FinancingState state : values()) {
            if (state.getEnName().equalsIgnoreCase(enName)) {
                return state;
            }
        }
        return ERROR;
    }

    /**
     * Matches the text loaded at call time, ignoring case, so a label saved under another language
     * setting falls through to ERROR.
     */
    public static FinancingState getEnumByCnName(String cnName) {
        for (FinancingState state : values()) {
            if (state.getCnName().equalsIgnoreCase(cnName)) {
                return state;
            }
        }
        return ERROR;
    }
}
