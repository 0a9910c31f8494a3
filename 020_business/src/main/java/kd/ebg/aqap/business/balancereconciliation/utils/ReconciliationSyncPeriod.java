/*
 * Holds an account number, an ISO currency and a start and end date, set and read only through its
 * setters and getters, with no logic of its own.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import java.time.LocalDate;

/**
 * Account, ISO currency and month range whose balance statements are to be fetched.
 */
public class ReconciliationSyncPeriod {
    private String accNo;
    private String currency;
    /**
     * Nothing here checks that startDate comes before endDate, and both stay null until they are
     * set.
     */
    private LocalDate startDate;
    private LocalDate endDate;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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
}
