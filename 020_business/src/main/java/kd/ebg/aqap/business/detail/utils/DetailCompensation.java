/*
 * Holds a bank account plus a start and end date as one unit of work for the compensation task;
 * DetailSyncKit produces these by joining consecutive days.
 */
package kd.ebg.aqap.business.detail.utils;

import java.time.LocalDate;

import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * One account and the date span (both ends included) whose details are fetched again.
 */
public class DetailCompensation {
    private BankAcnt bankAcnt;
    private LocalDate startDate;
    private LocalDate endDate;

    /**
     * Leaves all three fields null until the setters fill them; the task reads the account and
     * both dates without checking for null.
     */
    public DetailCompensation() {
    }

    public DetailCompensation(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate) {
        this.bankAcnt = bankAcnt;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public void setBankAcnt(BankAcnt bankAcnt) {
        this.bankAcnt = bankAcnt;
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
