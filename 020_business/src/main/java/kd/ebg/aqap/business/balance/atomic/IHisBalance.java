package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Balances of the request's account for the dates between its start and end date.
 */
public interface IHisBalance extends IBankServiceDesc, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {

    default EBBankBalanceResponse hisBalance(BankBalanceRequest request) {
        return doBiz(request);
    }

    /**
     * The earliest date the bank answers for; null when there is no such limit.
     */
    default LocalDate limitDate() {
        // No earliest date by default. A plug-in whose bank keeps only part of the history
        // overrides this.
        return null;
    }

    /**
     * Whether the bank answers the query later rather than in the same call.
     */
    default boolean async() {
        // Synchronous by default, so the response of hisBalance already holds the balances.
        return false;
    }
}
