package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;

/**
 * Message conversion of the query of a balance reconciliation feedback's result: the bank message out and the bank's answer back.
 */
public interface IQueryBalanceReconciliationTransfer {

    String pack(BankQueryBalanceReconciliationRequest request);

    /**
     * Parsing receives the request as well, whose stored record the bank's answer refers to.
     */
    EBBankQueryBalanceReconciliationResponse parse(BankQueryBalanceReconciliationRequest request, String responseStr);
}
