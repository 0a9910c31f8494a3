package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

/**
 * Pack and parse halves of a balance query: the bank message built from the request, and the
 * balances read from the bank's answer.
 */
public interface IBalanceTransfer {

    String pack(BankBalanceRequest request);

    /**
     * Receives the request along with the bank's raw answer, for its accounts and currency.
     */
    EBBankBalanceResponse parse(BankBalanceRequest request, String response);
}
