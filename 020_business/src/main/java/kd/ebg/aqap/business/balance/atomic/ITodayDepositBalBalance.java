/*
 * Adds a deposit balance to today's balance response. balance runs doBiz with the same request,
 * then scans today's entries in order for one whose account number and currency match a deposit
 * entry. It copies the first matching deposit balance into that entry and then stops. The same
 * todayResponse object is returned.
 */
package kd.ebg.aqap.business.balance.atomic;

import java.util.List;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface ITodayDepositBalBalance extends IBankServiceDesc, IBankService<BankBalanceRequest, EBBankBalanceResponse, BankBalanceRequest> {

    default EBBankBalanceResponse balance(BankBalanceRequest bankBalanceRequest, EBBankBalanceResponse todayResponse) {
        EBBankBalanceResponse depositBalanceResponse = this.doBiz(bankBalanceRequest);
        List<BalanceInfo> todayBalances = todayResponse.getBalances();
        List<BalanceInfo> depositBalances = depositBalanceResponse.getBalances();
        for (BalanceInfo todayBalance : todayBalances) {
            List<BalanceInfo> timeDepositBalancesFilter = depositBalances.stream().filter(
                    depostBalance -> {
                        // A deposit entry matches only when both its account number and its
                        // currency equal those of today's entry.
                        return depostBalance.getBankAcnt().getAccNo().equals(todayBalance.getBankAcnt().getAccNo())
                                && depostBalance.getBankCurrency().equals(todayBalance.getBankCurrency());
                    }
            ).collect(Collectors.toList());
            if (timeDepositBalancesFilter.size() > 0) {
                todayBalance.setDepositBalance(timeDepositBalancesFilter.get(0).getDepositBalance());
                // The loop ends at the first today entry that finds a match. If entries A and B
                // both have deposit rows, only A receives a deposit balance.
                break;
            }
        }
        return todayResponse;
    }
}
