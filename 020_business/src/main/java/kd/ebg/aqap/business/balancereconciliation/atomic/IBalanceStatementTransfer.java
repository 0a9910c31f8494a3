package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;

/**
 * Message conversion of the query of balance statements waiting for feedback: the bank message out and the bank's answer back.
 */
public interface IBalanceStatementTransfer {

    String pack(BankBalanceStatementRequest request);

    /**
     * Parsing receives the request too, for its account, currency and month range.
     */
    EBBankBalanceStatementResponse parse(BankBalanceStatementRequest request, String responseStr);
}
