/*
 * Declares the bank service that lists balance statements waiting for feedback. handle() forwards
 * to doBiz. BalanceStatementScheduleJob checks that a bank version implements this interface
 * before it submits any query.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Bank interface of the query of balance statements waiting for feedback.
 */
public interface IBalanceStatement extends IBankService<BankBalanceStatementRequest, EBBankBalanceStatementResponse, BankBalanceStatementRequest>, IBankServiceDesc {

    default EBBankBalanceStatementResponse handle(BankBalanceStatementRequest request) {
        return doBiz(request);
    }
}
