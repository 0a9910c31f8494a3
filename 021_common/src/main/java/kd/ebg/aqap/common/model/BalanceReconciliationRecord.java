/*
 * Serializable holder that ties an account and currency to a sync date, a sync count, an enable
 * flag and an id, with plain getters and setters.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDate;

/**
 * BalanceReconciliationRecord
 */
public class BalanceReconciliationRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocalDate syncDate;
    /**
     * Starts at 0 and changes only through its setter; nothing here increments it.
     */
    private int syncCount;
    private String accNo;
    private String currency;
    /**
     * An int, not a boolean, so any value can be stored; nothing here limits it to 0 or 1.
     */
    private int enable;
    private String id;

    public LocalDate getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(LocalDate syncDate) {
        this.syncDate = syncDate;
    }

    public int getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(int syncCount) {
        this.syncCount = syncCount;
    }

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

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
