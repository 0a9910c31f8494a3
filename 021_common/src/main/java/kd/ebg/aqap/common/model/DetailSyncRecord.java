/*
 * Holds one synchronization record for an account, bank, currency and date as a serializable bean,
 * with detail, sync and compensation counts, a version and a completion flag. It can be built
 * empty and filled by setters, or built by the ten-argument constructor, which sets every field
 * except id.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDate;

/**
 * DetailSyncRecord
 */
public class DetailSyncRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private LocalDate syncDate;
    /**
     * A String, not a boolean, so callers compare text and must handle null.
     */
    private String isCompleted;
    private String id;
    private String customID;
    private int detailCount;
    private int compensationCount;
    private String accNo;
    private String bankName;
    private String currency;
    private int syncCount;
    /**
     * Primitive int starting at 0, like the three counts, so an unset value cannot be told from an
     * explicit 0.
     */
    private int version;

    public LocalDate getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(LocalDate syncDate) {
        this.syncDate = syncDate;
    }

    public String getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(String isCompleted) {
        this.isCompleted = isCompleted;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public void setDetailCount(int detailCount) {
        this.detailCount = detailCount;
    }

    public int getCompensationCount() {
        return compensationCount;
    }

    public void setCompensationCount(int compensationCount) {
        this.compensationCount = compensationCount;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(int syncCount) {
        this.syncCount = syncCount;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Leaves every field at its default: null for the object fields and 0 for the four int fields.
     */
    public DetailSyncRecord() {
    }

    /**
     * The ints detailCount, syncCount and compensationCount sit next to each other, in an order
     * unlike the field order, so swapping two of them still compiles; id is not a parameter and
     * stays null.
     */
    public DetailSyncRecord(String customID, String accNo, String bankName, int detailCount, int syncCount,
                            int compensationCount, LocalDate syncDate, String currency, int version, String isCompleted) {
        this.customID = customID;
        this.accNo = accNo;
        this.bankName = bankName;
        this.detailCount = detailCount;
        this.syncCount = syncCount;
        this.compensationCount = compensationCount;
        this.syncDate = syncDate;
        this.currency = currency;
        this.version = version;
        this.isCompleted = isCompleted;
    }
}
