/*
 * Adds deposit balances to an existing response of today's balances. batchBalance runs doBiz with
 * the same request to fetch deposit balances. For each of today's entries, it copies the deposit
 * balance from the first deposit entry with the same account number and currency. Entries with no
 * match keep their value, and the same todayResponse object is returned.
 */
package kd.ebg.aqap.business.balance.atomic;

import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface ITodayBatchDepositBalBalance extends IBankServiceDesc, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {
    default EBBankBalanceResponse batchBalance(BankBalanceRequest bankBalanceRequest, EBBankBalanceResponse todayResponse) {
        EBBankBalanceResponse depositBalanceResponse = this.doBiz(bankBalanceRequest);
        List<BalanceInfo> todayBalances = todayResponse.getBalances();
        List<BalanceInfo> depositBalances = depositBalanceResponse.getBalances();
        for (BalanceInfo todayBalance : todayBalances) {
            // All matches are collected but only the first is used; with two deposit rows for the
            // same account and currency, the earlier row's deposit balance wins.
            List<BalanceInfo> timeDepositBalancesFilter = depositBalances.stream().filter(depositBalance -> {
                return depositBalance.getBankAcnt().getAccNo().equals(todayBalance.getBankAcnt().getAccNo()) && depositBalance.getBankCurrency().equals(todayBalance.getBankCurrency());
            }).collect(Collectors.toList());
            if (timeDepositBalancesFilter.size() > 0) {
                todayBalance.setDepositBalance(timeDepositBalancesFilter.get(0).getDepositBalance());
            }
        }
        return todayResponse;
    }

}
