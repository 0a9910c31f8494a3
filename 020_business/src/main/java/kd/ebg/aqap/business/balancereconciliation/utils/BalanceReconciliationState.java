/*
 * Lists the states of a feedback record. Each state has a numeric id, an English name and a
 * localized label that is loaded from the ebg-aqap-business bundle when asked for.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * States of a balance reconciliation feedback record.
 */
public enum BalanceReconciliationState {
    /**
     * The ids are not consecutive: 0, then 7, then 10 through 14. getEnumById matches them
     * exactly.
     */
    INITIAL(0, "INITIAL", new MultiLangEnumBridge("未反馈", "BalanceReconciliationState_0", "ebg-aqap-business")),
    PACKAGED(7, "PACKAGED", new MultiLangEnumBridge("反馈处理中", "BalanceReconciliationState_1", "ebg-aqap-business")),
    SUBMITED(10, "SUBMITED", new MultiLangEnumBridge("银行处理中", "BalanceReconciliationState_2", "ebg-aqap-business")),
    UNKNOWN(11, "UNKNOWN", new MultiLangEnumBridge("反馈结果未知", "BalanceReconciliationState_3", "ebg-aqap-business")),
    SUCCESS(12, "SUCCESS", new MultiLangEnumBridge("反馈成功", "BalanceReconciliationState_4", "ebg-aqap-business")),
    FAIL(13, "FAIL", new MultiLangEnumBridge("反馈失败", "BalanceReconciliationState_5", "ebg-aqap-business")),
    OTHER(14, "OTHER", new MultiLangEnumBridge("已通过其他途径反馈", "BalanceReconciliationState_6", "ebg-aqap-business"));

    private final int id;
    private final String enName;
    private final MultiLangEnumBridge cnName;

    BalanceReconciliationState(int id, String enName, MultiLangEnumBridge cnName) {
        this.id = id;
        this.enName = enName;
        this.cnName = cnName;
    }

    public int getId() {
        return id;
    }

    public String getEnName() {
        return enName;
    }

    /**
     * Loads the label through the bridge on each call rather than holding fixed text.
     */
    public String getCnName() {
        return cnName.loadKDString();
    }

    /**
     * An unknown id gives INITIAL.
     */
    public static BalanceReconciliationState getEnumById(int id) {
        // Scans the seven values in order. For example, 7 gives PACKAGED, while 8 matches none and
        // falls through to the default.
        for (BalanceReconciliationState state : values()) {
            if (state.getId() == id) {
                return state;
            }
        }
        return INITIAL;
    }
}
