/*
 * Carries the BalanceInfo rows a plug-in read from the bank's answer. BalanceConvert maps them
 * into the client response.
 */
package kd.ebg.aqap.business.balance.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Balances a bank plug-in read from the bank's answer.
 */
public class EBBankBalanceResponse extends EBBankResponse {
    private List<BalanceInfo> balances;

    /**
     * Starts with an empty list, so rows can be added without a null check. The other constructor
     * keeps whatever list it is given, including null.
     */
    public EBBankBalanceResponse() {
        this.balances = new ArrayList<>(16);
    }

    public EBBankBalanceResponse(List<BalanceInfo> balances) {
        this.balances = balances;
    }

    public List<BalanceInfo> getBalances() {
        return balances;
    }

    public void setBalances(List<BalanceInfo> balances) {
        this.balances = balances;
    }
}
