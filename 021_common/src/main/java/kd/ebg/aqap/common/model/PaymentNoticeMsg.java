/*
 * Holds one notice message about a payment as a serializable bean: ids for the record, customer,
 * payment and detail line, a notice type, the message text and a creation time. Accessors store
 * and return values unchanged, with no checks.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * PaymentNoticeMsg
 */
public class PaymentNoticeMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String customID;
    /**
     * paymentID and detailSeqID are stored independently; nothing here checks that they point to
     * the same payment.
     */
    private String paymentID;
    private String detailSeqID;
    /**
     * A free string with no allowed-value check, so any text, null or empty, is kept.
     */
    private String noticeType;
    private String msg;
    /**
     * Not filled automatically; it stays null until a caller sets it.
     */
    private LocalDateTime createTime;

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

    public String getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(String paymentID) {
        this.paymentID = paymentID;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }
}
