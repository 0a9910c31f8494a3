/*
 * Declares the today-balance bank service. balance() passes the request straight to doBiz and
 * returns its result, so an implementation supplies doBiz rather than balance.
 */
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Today's balance of the request's account.
 */
public interface IBalance extends IBankServiceDesc, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {

    default EBBankBalanceResponse balance(BankBalanceRequest request) {
        return doBiz(request);
    }
}
