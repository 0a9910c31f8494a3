package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Balances of all accounts in the request's account list in one call; the caller sends at most
 * limit() accounts a call.
 */
public interface IBatchBalance extends IBankServiceDesc, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {

    /**
     * Same as doBiz. Callers split longer account lists by limit(): 45 accounts with limit 20 give
     * calls of 20, 20 and 5.
     */
    default EBBankBalanceResponse batchBalance(BankBalanceRequest request) {
        return doBiz(request);
    }

    /**
     * Largest number of accounts the bank accepts in one call.
     */
    int limit();
}
