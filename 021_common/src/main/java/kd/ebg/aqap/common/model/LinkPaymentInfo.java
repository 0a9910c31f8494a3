/*
 * Holds one linked-payment line as a serializable record: payee details, amounts, status texts,
 * account fields, timestamps and flags, each in a private field behind a plain getter and setter.
 * No accessor checks, trims, copies or derives a value, so a caller gets back exactly what it
 * stored. A field that is never set stays null, except the primitive idempotency flag, which stays
 * false. The two reversed-field accessor pairs pass straight through to the inherited
 * ExtentableModel methods, so that data is kept by the parent and not in a field here.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * LinkPaymentInfo
 */
public class LinkPaymentInfo extends ExtentableModel implements Serializable {

    /**
     * Fixed at 1, so Java serialization still reads streams written before fields were added or
     * removed, and a field missing from the stream is left at its default; changing a field's
     * type, however, makes old streams unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The sequence and batch identifiers here and below are free strings; this class neither links
     * them to each other nor checks that they are unique or present.
     */
    private String detailSeqId;
    private String payeeCnapsCode;
    /**
     * BigDecimal keeps its scale and its equals compares scale too: 100.0 and 100.00 are not equal
     * by equals, but compareTo returns 0 for them, so amounts should be compared with compareTo.
     */
    private BigDecimal amount;
    private String payeeAccName;
    private String descMsg;
    private String payeeAccNo;
    private String payeeBankAddr;
    private String payeeBankName;
    private String detailBizNo;
    private String payeeCity;
    private String payeeCountry;
    private String payeeProvince;
    private String batchSeqId;
    /**
     * LocalDateTime carries no zone or offset, so the instant it stands for depends on the zone
     * agreed by whoever writes and reads it; createTime and updateTime behave the same way.
     */
    private LocalDateTime bookingDate;
    /**
     * Five separate child-account slots rather than a list; setting one leaves the others as they
     * were, and nothing requires them to be filled in order.
     */
    private String childAcnt1;
    /**
     * The status fields (ebStatus, ebStatusMsg, bankStatus, backBankStatus) are plain strings with
     * no enum or allowed-value check, so any text is kept, including null or empty.
     */
    private String ebStatus;
    private String payeeType;
    private String useCode;
    private String useMsg;
    private String childAcnt2;
    private String childAcnt3;
    private String childAcnt4;
    private String childAcnt5;
    private String currency;
    /**
     * A boxed Boolean with three states: null when never set, true or false. Unboxing it while it
     * is null throws NullPointerException. urgent behaves the same way.
     */
    private Boolean forceManual;
    private String parentAcnt;
    private String abstractMsg;
    private String ebStatusMsg;
    private String linkpayType;
    private String bankBatchSeqId;
    private LocalDateTime createTime;
    private String ebSeqId;
    private String email;
    private String feeType;
    private String mobile;
    private String payeeAreaCode;
    private String payeeSwiftCode;
    /**
     * Stored as given, like totalCount; nothing here recomputes it from amount or from other
     * lines, so keeping the totals consistent with the details is left to the caller.
     */
    private BigDecimal totalAmount;
    /**
     * Integer wrapper, so it is null when unset; assigning it to an int while null throws
     * NullPointerException. version behaves the same way.
     */
    private Integer totalCount;
    private LocalDateTime updateTime;
    private Boolean urgent;
    private String verifyField;
    /**
     * Reserved slots one to five are bare strings with no behaviour attached; they are only stored
     * and returned.
     */
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserved4;
    private String id;
    private String batchBizNo;
    private String bizType;
    private String customId;
    private String insertBatchSeq;
    private String subBizType;
    private Integer version;
    private String bankStatus;
    private String bankStatusMsg;
    private String ebgId;
    private String backBankStatus;
    /**
     * The only primitive boolean field: it starts as false and can never be null, unlike
     * forceManual and urgent.
     */
    private boolean idempotency;
    private String reserved5;

    public String getDetailSeqId() {
        return detailSeqId;
    }

    public void setDetailSeqId(String detailSeqId) {
        this.detailSeqId = detailSeqId;
    }

    public String getPayeeCnapsCode() {
        return payeeCnapsCode;
    }

    public void setPayeeCnapsCode(String payeeCnapsCode) {
        this.payeeCnapsCode = payeeCnapsCode;
    }

    /**
     * Returns the stored reference itself; BigDecimal is immutable, so sharing it cannot change
     * this record.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getPayeeAccName() {
        return payeeAccName;
    }

    public void setPayeeAccName(String payeeAccName) {
        this.payeeAccName = payeeAccName;
    }

    public String getDescMsg() {
        return descMsg;
    }

    public void setDescMsg(String descMsg) {
        this.descMsg = descMsg;
    }

    public String getPayeeAccNo() {
        return payeeAccNo;
    }

    public void setPayeeAccNo(String payeeAccNo) {
        this.payeeAccNo = payeeAccNo;
    }

    public String getPayeeBankAddr() {
        return payeeBankAddr;
    }

    public void setPayeeBankAddr(String payeeBankAddr) {
        this.payeeBankAddr = payeeBankAddr;
    }

    public String getPayeeBankName() {
        return payeeBankName;
    }

    public void setPayeeBankName(String payeeBankName) {
        this.payeeBankName = payeeBankName;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getPayeeCity() {
        return payeeCity;
    }

    public void setPayeeCity(String payeeCity) {
        this.payeeCity = payeeCity;
    }

    public String getPayeeCountry() {
        return payeeCountry;
    }

    public void setPayeeCountry(String payeeCountry) {
        this.payeeCountry = payeeCountry;
    }

    public String getPayeeProvince() {
        return payeeProvince;
    }

    public void setPayeeProvince(String payeeProvince) {
        this.payeeProvince = payeeProvince;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    /**
     * Returns the stored LocalDateTime reference; the type is immutable, so callers cannot alter
     * the field through it.
     */
    public LocalDateTime getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(LocalDateTime bookingDate) {
        this.bookingDate = bookingDate;
    }

    public String getChildAcnt1() {
        return childAcnt1;
    }

    public void setChildAcnt1(String childAcnt1) {
        this.childAcnt1 = childAcnt1;
    }

    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getPayeeType() {
        return payeeType;
    }

    public void setPayeeType(String payeeType) {
        this.payeeType = payeeType;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getUseMsg() {
        return useMsg;
    }

    public void setUseMsg(String useMsg) {
        this.useMsg = useMsg;
    }

    public String getChildAcnt2() {
        return childAcnt2;
    }

    public void setChildAcnt2(String childAcnt2) {
        this.childAcnt2 = childAcnt2;
    }

    public String getChildAcnt3() {
        return childAcnt3;
    }

    public void setChildAcnt3(String childAcnt3) {
        this.childAcnt3 = childAcnt3;
    }

    public String getChildAcnt4() {
        return childAcnt4;
    }

    public void setChildAcnt4(String childAcnt4) {
        this.childAcnt4 = childAcnt4;
    }

    public String getChildAcnt5() {
        return childAcnt5;
    }

    public void setChildAcnt5(String childAcnt5) {
        this.childAcnt5 = childAcnt5;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * May return null. For example, if (getForceManual()) throws when the value was never set,
     * while Boolean.TRUE.equals(getForceManual()) treats null as false.
     */
    public Boolean getForceManual() {
        return forceManual;
    }

    public void setForceManual(Boolean forceManual) {
        this.forceManual = forceManual;
    }

    public String getParentAcnt() {
        return parentAcnt;
    }

    public void setParentAcnt(String parentAcnt) {
        this.parentAcnt = parentAcnt;
    }

    public String getAbstractMsg() {
        return abstractMsg;
    }

    public void setAbstractMsg(String abstractMsg) {
        this.abstractMsg = abstractMsg;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    public String getLinkpayType() {
        return linkpayType;
    }

    public void setLinkpayType(String linkpayType) {
        this.linkpayType = linkpayType;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public String getEbSeqId() {
        return ebSeqId;
    }

    public void setEbSeqId(String ebSeqId) {
        this.ebSeqId = ebSeqId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPayeeAreaCode() {
        return payeeAreaCode;
    }

    public void setPayeeAreaCode(String payeeAreaCode) {
        this.payeeAreaCode = payeeAreaCode;
    }

    public String getPayeeSwiftCode() {
        return payeeSwiftCode;
    }

    public void setPayeeSwiftCode(String payeeSwiftCode) {
        this.payeeSwiftCode = payeeSwiftCode;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * May return null when the count was never set; a zero count and a missing count can be told
     * apart only by this null.
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Same three-state rule as getForceManual: null, true or false, with null unboxing throwing
     * NullPointerException.
     */
    public Boolean getUrgent() {
        return urgent;
    }

    public void setUrgent(Boolean urgent) {
        this.urgent = urgent;
    }

    public String getVerifyField() {
        return verifyField;
    }

    public void setVerifyField(String verifyField) {
        this.verifyField = verifyField;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved3() {
        return reserved3;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }

    public String getReserved4() {
        return reserved4;
    }

    public void setReserved4(String reserved4) {
        this.reserved4 = reserved4;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBatchBizNo() {
        return batchBizNo;
    }

    public void setBatchBizNo(String batchBizNo) {
        this.batchBizNo = batchBizNo;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getInsertBatchSeq() {
        return insertBatchSeq;
    }

    public void setInsertBatchSeq(String insertBatchSeq) {
        this.insertBatchSeq = insertBatchSeq;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    /**
     * Null until set; this class never increments or compares it.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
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

    public String getEbgId() {
        return ebgId;
    }

    public void setEbgId(String ebgId) {
        this.ebgId = ebgId;
    }

    public String getBackBankStatus() {
        return backBankStatus;
    }

    public void setBackBankStatus(String backBankStatus) {
        this.backBankStatus = backBankStatus;
    }

    /**
     * Overrides only to delegate: the value comes from ExtentableModel, and no field in this class
     * holds it.
     */
    public String getReversedBizField() {
        return super.getReversedBizField();
    }

    /**
     * Writes through the parent's setter, so the value set here is the one that
     * getReversedBizField later returns.
     */
    public void setReversedBizField(String reversedBizField) {
        super.setReversedBizField(reversedBizField);
    }

    /**
     * Delegates to the parent in the same way as getReversedBizField; this class adds no logic of
     * its own.
     */
    public String getReversedSysField() {
        return super.getReversedSysField();
    }

    /**
     * Stores through the parent's setter and keeps no copy in this class.
     */
    public void setReversedSysField(String reversedSysField) {
        super.setReversedSysField(reversedSysField);
    }

    /**
     * Uses the is-prefix that JavaBeans allows for a primitive boolean, so bean tools expose a
     * property named idempotency; the Boolean fields above use get-prefixes instead.
     */
    public boolean isIdempotency() {
        return idempotency;
    }

    public void setIdempotency(boolean idempotency) {
        this.idempotency = idempotency;
    }

    public String getReserved5() {
        return reserved5;
    }

    public void setReserved5(String reserved5) {
        this.reserved5 = reserved5;
    }
}
