/*
 * Holds one payment hash entry as a serializable bean: an id, bank and local detail sequence ids,
 * a customer id, the hash string and a creation time. All accessors only store and return their
 * fields.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * PaymentHash
 */
public class PaymentHash implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String bankDetailSeqID;
    private String customID;
    /**
     * Stored exactly as given; this class neither computes the hash nor checks it against any
     * payment data, so producing and comparing it is the caller's job.
     */
    private String dataHash;
    private String detailSeqID;
    /**
     * Not stamped automatically; it stays null unless a caller sets it.
     */
    private LocalDateTime createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBankDetailSeqID() {
        return bankDetailSeqID;
    }

    public void setBankDetailSeqID(String bankDetailSeqID) {
        this.bankDetailSeqID = bankDetailSeqID;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getDataHash() {
        return dataHash;
    }

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }
}
