package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * Balance query sent to a bank plug-in: the accounts, the bank's currency code and the dates.
 * The single account is the header's; while none is set there, it is the first of the list.
 */
public class BankBalanceRequest extends BankRequest {
    /**
     * Accounts of a batch query. For single queries the first entry is used when the header has no
     * account.
     */
    private List<BankAcnt> bankAcntList;
    /**
     * Date range of history queries. Either end is null when the client sent none.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    private String currency;

    /**
     * The header account wins over the list. Returns null when neither holds one, including an
     * empty list.
     */
    public BankAcnt getAcnt() {
        if (getHeader() != null && getHeader().getAcnt() != null) {
            return getHeader().getAcnt();
        }
        if (bankAcntList != null && !bankAcntList.isEmpty()) {
            return bankAcntList.get(0);
        }
        return null;
    }

    /**
     * The bank's currency code: the header's, else the request's own currency.
     */
    public String getBankCurrency() {
        // The header takes precedence. BalanceConvert writes the same converted code to both, so
        // they agree on requests it builds.
        if (getHeader() != null && getHeader().getBankCurrency() != null) {
            return getHeader().getBankCurrency();
        }
        return currency;
    }

    public List<BankAcnt> getBankAcntList() {
        return bankAcntList;
    }

    public void setBankAcntList(List<BankAcnt> bankAcntList) {
        this.bankAcntList = bankAcntList;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
