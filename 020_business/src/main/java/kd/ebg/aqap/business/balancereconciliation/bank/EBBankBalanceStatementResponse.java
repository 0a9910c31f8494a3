/*
 * Holds the statement records a plug-in read from the bank's answer.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import java.util.List;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Bank-side result of the statement query: one record per account, currency and month.
 */
public class EBBankBalanceStatementResponse extends EBBankResponse {
    private List<BalanceReconciliationDetail> details;

    /**
     * Unlike the balance response, the list starts as null here, so readers must check for null
     * before iterating.
     */
    public EBBankBalanceStatementResponse() {
    }

    public EBBankBalanceStatementResponse(List<BalanceReconciliationDetail> details) {
        this.details = details;
    }

    public List<BalanceReconciliationDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BalanceReconciliationDetail> details) {
        this.details = details;
    }
}
