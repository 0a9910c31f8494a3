/*
 * Holds one account's balance figures as a bank plug-in fills them in. BalanceConvert later turns
 * the currency into ISO form, each amount into plain text and the time into formatted text. A row
 * may carry error text beside or instead of the figures.
 */
package kd.ebg.aqap.business.balance.bank;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * One account's balance as the bank reports it, in the bank's currency code, or the error that
 * kept it from being read.
 */
public class BalanceInfo {
    /**
     * The account the row belongs to. When it is null, the client row gets no account number.
     */
    private BankAcnt bankAcnt;
    /**
     * The bank's own currency code. On output it is replaced by its ISO code when one is found,
     * and otherwise passed on as it is.
     */
    private String bankCurrency;
    private BigDecimal currentBalance;
    private BigDecimal availableBalance;
    /**
     * The previous day's available balance, which maps to the client row's
     * lastDayAvailableBalance.
     */
    private BigDecimal lastDayAvlBalance;
    private BigDecimal freezeBalance;
    private BigDecimal depositBalance;
    /**
     * Written out as yyyy-MM-dd HH:mm:ss. When null, the client row's time is left unset.
     */
    private LocalDateTime balanceDateTime;
    /**
     * Error text copied to the client row unchanged.
     */
    private String error;

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public BigDecimal getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(BigDecimal availableBalance) {
        this.availableBalance = availableBalance;
    }

    public BigDecimal getLastDayAvlBalance() {
        return lastDayAvlBalance;
    }

    public void setLastDayAvlBalance(BigDecimal lastDayAvlBalance) {
        this.lastDayAvlBalance = lastDayAvlBalance;
    }

    public BigDecimal getFreezeBalance() {
        return freezeBalance;
    }

    public void setFreezeBalance(BigDecimal freezeBalance) {
        this.freezeBalance = freezeBalance;
    }

    public BigDecimal getDepositBalance() {
        return depositBalance;
    }

    public void setDepositBalance(BigDecimal depositBalance) {
        this.depositBalance = depositBalance;
    }

    public LocalDateTime getBalanceDateTime() {
        return balanceDateTime;
    }

    public void setBalanceDateTime(LocalDateTime balanceDateTime) {
        this.balanceDateTime = balanceDateTime;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
