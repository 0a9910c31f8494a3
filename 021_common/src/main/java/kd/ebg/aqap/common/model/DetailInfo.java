/*
 * Holds one account transaction detail as a serializable bean: debit and credit amounts, balance,
 * dates, both parties, bank reference numbers and bookkeeping fields. By extending ExtentableModel
 * it also carries the reversedSysField and reversedBizField JSON texts, read and written key by
 * key through getSys, setSys, getBiz and setBiz, each of which parses the stored text again on
 * every call. All other fields are plain accessors with no validation, and neither this class nor
 * ExtentableModel overrides equals or hashCode, so instances compare by identity.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * DetailInfo
 */
public class DetailInfo extends ExtentableModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Debit and credit are separate BigDecimal fields rather than one signed amount; either may be
     * null, so sums must check each before adding.
     */
    private BigDecimal debitAmount;
    private BigDecimal creditAmount;
    private String uniqueSeq;
    /**
     * transDate holds a date only, while transTime carries a time; they are set independently and
     * nothing keeps them on the same day.
     */
    private LocalDate transDate;
    private String currency;
    private String explanation;
    private String accNo;
    /**
     * BigDecimal keeps its scale, so 10.0 and 10.00 differ under equals but match under compareTo;
     * compare balances with compareTo.
     */
    private BigDecimal balance;
    private LocalDateTime transTime;
    private String oppAccNo;
    /**
     * bankVersionID and customID use the capital ID spelling, which also fixes their bean property
     * names.
     */
    private String bankVersionID;
    private String oppAccName;
    /**
     * Plain text that this class never parses, unlike the inherited sys and biz fields, which
     * getSys and getBiz read as JSON.
     */
    private String jsonMap;
    /**
     * Boxed Integer, so null means not set, and unboxing it directly throws NullPointerException.
     */
    private Integer serialNo;
    private String bankDetailNo;
    private String payBankDetailSeqID;
    private LocalDateTime updateTime;
    private String oppBankName;
    private String receiptNo;
    private String uniqueVersion;
    private String transType;
    /**
     * Boxed Integer rather than boolean; any value may be stored, and null is distinct from 0.
     */
    private Integer isKeyRepeat;
    /**
     * Null on a new instance and not used for equality, since equals is not overridden.
     */
    private String id;
    /**
     * insertTime and updateTime are never filled in here; they stay null until their setters run.
     */
    private LocalDateTime insertTime;
    private String accName;
    private String useCN;
    private String sortField;
    private String kdFlag;
    /**
     * A String, not a boolean, so checks must compare text and handle null.
     */
    private String isConfirm;
    private String bankName;
    private String frmcod;
    /**
     * reversed3 and reversed4 are plain strings with their own accessors, separate from the
     * inherited reversedSysField and reversedBizField that setSys and setBiz rewrite.
     */
    private String reversed4;
    private String customID;
    /**
     * Boxed Integer, null until set.
     */
    private Integer matchNode;
    private String reversed3;
    private String accType;
    private String bizRefNo;
    private String agentAccNo;
    private String agentAccName;
    private String agentAccBankName;
    private String vouhNo;
    /**
     * BigDecimal like the amounts; null and zero are both allowed and remain distinct values.
     */
    private BigDecimal transferCharge;
    private String extraAccNo;
    /**
     * Spelled bankLoginID here but bankLoginId in CurAndFixedInfo, so their bean property names
     * differ by case and name-based copying between the two will not pair them.
     */
    private String bankLoginID;

    /**
     * Returns the stored object itself; BigDecimal is immutable, so callers cannot change the
     * record through it.
     */
    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getUniqueSeq() {
        return uniqueSeq;
    }

    public void setUniqueSeq(String uniqueSeq) {
        this.uniqueSeq = uniqueSeq;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public LocalDateTime getTransTime() {
        return transTime;
    }

    public void setTransTime(LocalDateTime transTime) {
        this.transTime = transTime;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getOppAccName() {
        return oppAccName;
    }

    public void setOppAccName(String oppAccName) {
        this.oppAccName = oppAccName;
    }

    public String getJsonMap() {
        return jsonMap;
    }

    /**
     * Replaces the whole text; jsonMap has no per-key update like the one setSys and setBiz give
     * the inherited JSON fields.
     */
    public void setJsonMap(String jsonMap) {
        this.jsonMap = jsonMap;
    }

    public Integer getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(Integer serialNo) {
        this.serialNo = serialNo;
    }

    public String getBankDetailNo() {
        return bankDetailNo;
    }

    public void setBankDetailNo(String bankDetailNo) {
        this.bankDetailNo = bankDetailNo;
    }

    public String getPayBankDetailSeqID() {
        return payBankDetailSeqID;
    }

    public void setPayBankDetailSeqID(String payBankDetailSeqID) {
        this.payBankDetailSeqID = payBankDetailSeqID;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public String getOppBankName() {
        return oppBankName;
    }

    public void setOppBankName(String oppBankName) {
        this.oppBankName = oppBankName;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getUniqueVersion() {
        return uniqueVersion;
    }

    public void setUniqueVersion(String uniqueVersion) {
        this.uniqueVersion = uniqueVersion;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public Integer getIsKeyRepeat() {
        return isKeyRepeat;
    }

    public void setIsKeyRepeat(Integer isKeyRepeat) {
        this.isKeyRepeat = isKeyRepeat;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getKdFlag() {
        return kdFlag;
    }

    public void setKdFlag(String kdFlag) {
        this.kdFlag = kdFlag;
    }

    public String getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(String isConfirm) {
        this.isConfirm = isConfirm;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getFrmcod() {
        return frmcod;
    }

    public void setFrmcod(String frmcod) {
        this.frmcod = frmcod;
    }

    public String getReversed4() {
        return reversed4;
    }

    public void setReversed4(String reversed4) {
        this.reversed4 = reversed4;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public Integer getMatchNode() {
        return matchNode;
    }

    public void setMatchNode(Integer matchNode) {
        this.matchNode = matchNode;
    }

    public String getReversed3() {
        return reversed3;
    }

    public void setReversed3(String reversed3) {
        this.reversed3 = reversed3;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getBizRefNo() {
        return bizRefNo;
    }

    public void setBizRefNo(String bizRefNo) {
        this.bizRefNo = bizRefNo;
    }

    public String getAgentAccNo() {
        return agentAccNo;
    }

    public void setAgentAccNo(String agentAccNo) {
        this.agentAccNo = agentAccNo;
    }

    public String getAgentAccName() {
        return agentAccName;
    }

    public void setAgentAccName(String agentAccName) {
        this.agentAccName = agentAccName;
    }

    public String getAgentAccBankName() {
        return agentAccBankName;
    }

    public void setAgentAccBankName(String agentAccBankName) {
        this.agentAccBankName = agentAccBankName;
    }

    public String getVouhNo() {
        return vouhNo;
    }

    public void setVouhNo(String vouhNo) {
        this.vouhNo = vouhNo;
    }

    public BigDecimal getTransferCharge() {
        return transferCharge;
    }

    public void setTransferCharge(BigDecimal transferCharge) {
        this.transferCharge = transferCharge;
    }

    public String getExtraAccNo() {
        return extraAccNo;
    }

    public void setExtraAccNo(String extraAccNo) {
        this.extraAccNo = extraAccNo;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }
}
