package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;

/**
 * Message conversion of the balance reconciliation feedback of one account and month: the bank message out and the bank's answer back.
 */
public interface IBalanceReconciliationTransfer {

    String pack(BankBalanceReconciliationRequest request);

    /**
     * Parsing receives the request as well, whose stored record the bank's answer belongs to.
     */
    EBBankBalanceReconciliationResponse parse(BankBalanceReconciliationRequest request, String responseStr);
}
