/*
 * Describes one financing order line: the account and its currency, the product, the amount, the
 * batch and detail sequence ids that place it, and both the internal status and the bank's own
 * status with their messages. It has no behavior; every accessor returns or overwrites a single
 * field without conversion or validation, so callers must keep the paired fields consistent
 * themselves.
 */
package kd.ebg.aqap.common.model.financing;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * FinancingInfo
 */
public class FinancingInfo implements Serializable {

    /**
     * Fixed at 1 so serialized forms stay readable after compatible edits; change it only when an
     * incompatible field change must make old serialized forms be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A boxed Integer, so null means no status has been set; statusName and statusMsg are separate
     * fields and are not derived from it here.
     */
    private Integer status;
    private String accNo;
    private String currency;
    /**
     * The three reservedN strings are free slots; nothing in this class gives them meaning or
     * links them to other fields.
     */
    private String reserved1;
    private String cshDraFlag;
    private String productName;
    private String productCode;
    private String reserved2;
    /**
     * backErrorMsg, errorMsg and bankStatusMsg are independent strings; setting one does not clear
     * or fill another.
     */
    private String backErrorMsg;
    /**
     * A local date-time with no zone, so its meaning depends on the zone of whoever set it.
     */
    private LocalDateTime submitSuccessTime;
    private String statusName;
    private String statusMsg;
    private String accName;
    private String number;
    /**
     * Held as text, not a number, so no rounding or scale is applied here; parsing and precision
     * are left to callers.
     */
    private String amount;
    /**
     * A String id, so no numeric parsing happens in this class.
     */
    private String id;
    /**
     * batchSeqId and detailSeqId are plain strings; this class does not check that a detail
     * belongs to its batch.
     */
    private String batchSeqId;
    private String detailSeqId;
    private String bankStatus;
    private String bankStatusMsg;
    private String errorMsg;
    private String bankVersionID;
    private String reserved3;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getCshDraFlag() {
        return cshDraFlag;
    }

    public void setCshDraFlag(String cshDraFlag) {
        this.cshDraFlag = cshDraFlag;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getBackErrorMsg() {
        return backErrorMsg;
    }

    public void setBackErrorMsg(String backErrorMsg) {
        this.backErrorMsg = backErrorMsg;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getDetailSeqId() {
        return detailSeqId;
    }

    public void setDetailSeqId(String detailSeqId) {
        this.detailSeqId = detailSeqId;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankStatusMsg() {
        return bankStatusMsg;
    }

    public void setBankStatusMsg(String bankStatusMsg) {
        this.bankStatusMsg = bankStatusMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getReserved3() {
        return reserved3;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }
}
