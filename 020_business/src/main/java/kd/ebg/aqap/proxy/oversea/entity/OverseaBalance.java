/*
 * Mutable holder for one account balance, filled through its setters and read through its getters;
 * OverseaDBHelper maps it to and from stored rows.
 */
package kd.ebg.aqap.proxy.oversea.entity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * A balance read from an overseas bank's report, with the file it came from.
 */
public class OverseaBalance {
    /**
     * Account number; OverseaDBHelper looks up the stored balance by this together with currency
     * and updates the first row it finds.
     */
    private String number;
    private String currency;
    private BigDecimal currentBalance;
    /**
     * Decides replacement in saveBalances: a stored balance dated later than the incoming one is
     * kept, while a null date on either side lets the incoming one overwrite it.
     */
    private LocalDateTime balanceDate;
    private String updateSource;
    private String bankVersion;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(BigDecimal currentBalance) {
        this.currentBalance = currentBalance;
    }

    public LocalDateTime getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(LocalDateTime balanceDate) {
        this.balanceDate = balanceDate;
    }

    public String getUpdateSource() {
        return updateSource;
    }

    public void setUpdateSource(String updateSource) {
        this.updateSource = updateSource;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }
}
