/*
 * Returns the record a plug-in updated from the bank's answer to a feedback result query. It has
 * the same shape as the feedback response.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Bank-side result of the feedback query: the record with its new state.
 */
public class EBBankQueryBalanceReconciliationResponse extends EBBankResponse {
    private BalanceReconciliationDetail detail;

    /**
     * The detail stays null until it is set, or until it is passed to the other constructor.
     */
    public EBBankQueryBalanceReconciliationResponse() {
    }

    public EBBankQueryBalanceReconciliationResponse(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }

    public BalanceReconciliationDetail getDetail() {
        return detail;
    }

    public void setDetail(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }
}
