/*
 * Declares the bank service that sends the reconciliation feedback for one account and month.
 * handle() forwards the request to doBiz and returns its result unchanged.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Bank interface of the balance reconciliation feedback of one account and month.
 */
public interface IBalanceReconciliation extends IBankService<BankBalanceReconciliationRequest, EBBankBalanceReconciliationResponse, BankBalanceReconciliationRequest>, IBankServiceDesc {

    /**
     * Adds nothing of its own, so implementations supply doBiz.
     */
    default EBBankBalanceReconciliationResponse handle(BankBalanceReconciliationRequest request) {
        return doBiz(request);
    }
}
