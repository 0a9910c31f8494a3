package kd.ebg.aqap.business.balancereconciliation.utils;

import java.time.LocalDateTime;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;

/**
 * State changes of a balance reconciliation record.
 */
public class ReconciliationBusinessUtil {

    /**
     * Moves the record to the state and stamps the update time.
     */
    public static void updateBalanceReconciliationState(BalanceReconciliationDetail detail, BalanceReconciliationState state) {
        // Status id, English name and Chinese name are always written together from one state.
        detail.setStatusId(state.getId());
        detail.setStatus(state.getEnName());
        detail.setStatusName(state.getCnName());
        detail.setUpdateTime(LocalDateTime.now());
    }

    /**
     * Moves the record to the state with the bank's status code and message.
     */
    public static void setBalanceReconciliationState(BalanceReconciliationDetail detail, BalanceReconciliationState state,
                                                     String bankStatus, String bankStatusMsg) {
        // Bank status and message are set even when blank or null, replacing what the record held.
        updateBalanceReconciliationState(detail, state);
        detail.setBankStatus(bankStatus);
        detail.setBankStatusMsg(bankStatusMsg);
    }
}
