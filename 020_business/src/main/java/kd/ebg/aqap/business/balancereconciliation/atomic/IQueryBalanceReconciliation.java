/*
 * Declares the bank service that asks for the result of a feedback already sent. handle() passes
 * the request to doBiz and returns its result, with no checks or conversion of its own.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Bank interface of the query of a balance reconciliation feedback's result.
 */
public interface IQueryBalanceReconciliation extends IBankService<BankQueryBalanceReconciliationRequest, EBBankQueryBalanceReconciliationResponse, BankQueryBalanceReconciliationRequest>, IBankServiceDesc {

    /**
     * Implementations supply doBiz; this default only forwards to it.
     */
    default EBBankQueryBalanceReconciliationResponse handle(BankQueryBalanceReconciliationRequest request) {
        return doBiz(request);
    }
}
