/*
 * Holds one deposit transfer record as a serializable bean, covering the accounts on both sides,
 * amounts, rates, interest, dates, bank status replies and bookkeeping times. Most amounts, rates
 * and dates are plain strings, while the transaction, submit, insert and update times are
 * LocalDateTime, and no parsing or validation happens here. The three predicates at the end read
 * only subBizType to sort the record into a transfer kind, so setSubBizType must run before they
 * give a meaningful answer. reqNbr is written by two setters and read by two getters that all
 * share that single field.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * CurAndFixedInfo
 */
public class CurAndFixedInfo implements Serializable {

    /**
     * Fixed at 1, so Java serialization treats older and newer forms of this class as compatible;
     * fields missing from a stream are read back as their defaults.
     */
    private static final long serialVersionUID = 1L;

    private String currency;
    private String detailSeqId;
    /**
     * Primitive int, so an unset status reads as 0 and cannot be told apart from an explicit 0;
     * statusName and statusMsg are separate fields and are not derived from it.
     */
    private int status;
    private String accNo;
    /**
     * Amount, rate and interest values are stored as text exactly as set; arithmetic needs a
     * parse, for example into BigDecimal, that handles null or blank values.
     */
    private String amount;
    private String endDate;
    private String openDate;
    private String batchSeqId;
    private String statusName;
    private String notifyId;
    private String statusMsg;
    private String implClassName;
    private String fixedAcntBankNo;
    /**
     * tranDate is a LocalDateTime, while openDate, endDate, closeDate and the other date fields
     * are strings, so the two kinds need different handling when compared.
     */
    private LocalDateTime tranDate;
    private String rate;
    private String backErrorMsg;
    private String bankLoginId;
    private String errorMsg;
    private String bankStatus;
    private String bankStatusMsg;
    private String accName;
    private String fixInt;
    private String fixTaxInt;
    private String depositTermValue;
    private LocalDateTime submitSuccessTime;
    /**
     * The only field that isCTF, isFTC and isATC read; a null value makes all three return false.
     */
    private String subBizType;
    private String customId;
    private String detailBizNo;
    private String acntBank;
    private String acntBankNo;
    private String fixedAccNo;
    private String fixedAccName;
    private String fixedAcntBank;
    /**
     * Single storage for the sequence number behind getReqNbr, setReqNbr, setReqNbrWithTag and
     * getReqNbrWithoutTag.
     */
    private String reqNbr;
    private String backBankStatus;
    private String bankMsg;
    private LocalDateTime tranTime;
    private String fixActInt;
    private String closeInt;
    private String inftyp;
    /**
     * insertTime and updateTime are never filled in by this class, so a new instance has both null
     * until their setters run.
     */
    private LocalDateTime insertTime;
    private LocalDateTime updateTime;
    /**
     * Null on a new instance; no equals or hashCode is defined, so two records with the same id
     * are still different objects to collections.
     */
    private String id;
    private String endIntDate;
    /**
     * Balance as text, like amount; nothing here ties the two values together.
     */
    private String accBal;
    private String bankVersion;
    private String closeDate;
    private String rateDate;
    private String expireOp;
    private String priceNo;
    private String nextDepositType;
    /**
     * Boxed Integer, so it stays null until set, unlike syncCount, which starts at 0.
     */
    private Integer version;
    /**
     * Primitive int starting at 0; nothing in this class increments it, so callers keep the count.
     */
    private int syncCount;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDetailSeqId() {
        return detailSeqId;
    }

    public void setDetailSeqId(String detailSeqId) {
        this.detailSeqId = detailSeqId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Accepts any int, negatives included; no range is enforced, and statusName is not updated
     * with it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public String getFixedAcntBankNo() {
        return fixedAcntBankNo;
    }

    public void setFixedAcntBankNo(String fixedAcntBankNo) {
        this.fixedAcntBankNo = fixedAcntBankNo;
    }

    public LocalDateTime getTranDate() {
        return tranDate;
    }

    public void setTranDate(LocalDateTime tranDate) {
        this.tranDate = tranDate;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getBackErrorMsg() {
        return backErrorMsg;
    }

    public void setBackErrorMsg(String backErrorMsg) {
        this.backErrorMsg = backErrorMsg;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public void setBankLoginId(String bankLoginId) {
        this.bankLoginId = bankLoginId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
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

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getFixInt() {
        return fixInt;
    }

    public void setFixInt(String fixInt) {
        this.fixInt = fixInt;
    }

    public String getFixTaxInt() {
        return fixTaxInt;
    }

    public void setFixTaxInt(String fixTaxInt) {
        this.fixTaxInt = fixTaxInt;
    }

    public String getDepositTermValue() {
        return depositTermValue;
    }

    public void setDepositTermValue(String depositTermValue) {
        this.depositTermValue = depositTermValue;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
    }

    public String getSubBizType() {
        return subBizType;
    }

    /**
     * Changing this value changes the answer of isCTF, isFTC and isATC at once, since none of them
     * caches a result.
     */
    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getAcntBank() {
        return acntBank;
    }

    public void setAcntBank(String acntBank) {
        this.acntBank = acntBank;
    }

    public String getAcntBankNo() {
        return acntBankNo;
    }

    public void setAcntBankNo(String acntBankNo) {
        this.acntBankNo = acntBankNo;
    }

    public String getFixedAccNo() {
        return fixedAccNo;
    }

    public void setFixedAccNo(String fixedAccNo) {
        this.fixedAccNo = fixedAccNo;
    }

    public String getFixedAccName() {
        return fixedAccName;
    }

    public void setFixedAccName(String fixedAccName) {
        this.fixedAccName = fixedAccName;
    }

    public String getFixedAcntBank() {
        return fixedAcntBank;
    }

    public void setFixedAcntBank(String fixedAcntBank) {
        this.fixedAcntBank = fixedAcntBank;
    }

    public String getReqNbr() {
        return reqNbr;
    }

    /**
     * Writes the same field as setReqNbrWithTag, so whichever setter runs last decides what both
     * getters return.
     */
    public void setReqNbr(String reqNbr) {
        this.reqNbr = reqNbr;
    }

    public String getBackBankStatus() {
        return backBankStatus;
    }

    public void setBackBankStatus(String backBankStatus) {
        this.backBankStatus = backBankStatus;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public LocalDateTime getTranTime() {
        return tranTime;
    }

    public void setTranTime(LocalDateTime tranTime) {
        this.tranTime = tranTime;
    }

    public String getFixActInt() {
        return fixActInt;
    }

    public void setFixActInt(String fixActInt) {
        this.fixActInt = fixActInt;
    }

    public String getCloseInt() {
        return closeInt;
    }

    public void setCloseInt(String closeInt) {
        this.closeInt = closeInt;
    }

    public String getInftyp() {
        return inftyp;
    }

    public void setInftyp(String inftyp) {
        this.inftyp = inftyp;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEndIntDate() {
        return endIntDate;
    }

    public void setEndIntDate(String endIntDate) {
        this.endIntDate = endIntDate;
    }

    public String getAccBal() {
        return accBal;
    }

    public void setAccBal(String accBal) {
        this.accBal = accBal;
    }

    public String getBankVersion() {
        return bankVersion;
    }

    public void setBankVersion(String bankVersion) {
        this.bankVersion = bankVersion;
    }

    public String getCloseDate() {
        return closeDate;
    }

    public void setCloseDate(String closeDate) {
        this.closeDate = closeDate;
    }

    public String getRateDate() {
        return rateDate;
    }

    public void setRateDate(String rateDate) {
        this.rateDate = rateDate;
    }

    public String getExpireOp() {
        return expireOp;
    }

    public void setExpireOp(String expireOp) {
        this.expireOp = expireOp;
    }

    public String getPriceNo() {
        return priceNo;
    }

    public void setPriceNo(String priceNo) {
        this.priceNo = priceNo;
    }

    public String getNextDepositType() {
        return nextDepositType;
    }

    public void setNextDepositType(String nextDepositType) {
        this.nextDepositType = nextDepositType;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public int getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(int syncCount) {
        this.syncCount = syncCount;
    }

    /**
     * Keeps the sequence number as the bank returned it, bank tag included.
     */
    public void setReqNbrWithTag(String reqNbr) {
        // Stores the argument as given in reqNbr, overwriting any value set through setReqNbr.
        this.reqNbr = reqNbr;
    }

    /**
     * The sequence number to send back to the bank.
     */
    public String getReqNbrWithoutTag() {
        // Returns the value held in reqNbr, so it matches getReqNbr on the same instance.
        return reqNbr;
    }

    /**
     * Current to fixed deposit.
     */
    public boolean isCTF() {
        // Compares without regard to case, so "CurrentToFixed" or "CURRENTTOFIXED" also match; the
        // literal is the receiver, so a null subBizType yields false instead of throwing.
        return "currentToFixed".equalsIgnoreCase(subBizType);
    }

    /**
     * Fixed deposit to current.
     */
    public boolean isFTC() {
        // Same case-insensitive, null-tolerant test as isCTF; because the three literals differ,
        // at most one of isCTF, isFTC and isATC is true for any record.
        return "fixedToCurrent".equalsIgnoreCase(subBizType);
    }

    /**
     * A notice deposit being drawn back to current.
     */
    public boolean isATC() {
        // Matches "noticeToCurrent" in any case; a subBizType matching none of the three literals,
        // such as "other", makes all three predicates false.
        return "noticeToCurrent".equalsIgnoreCase(subBizType);
    }
}
