/*
 * One statement line item returned in the DetailResponseBody list. It carries account identity,
 * dates, bank-side numbers, debit and credit amounts, balance, counterparty fields, receipt
 * number, explanation and bookkeeping fields. Amounts, dates and times are Strings kept as set,
 * while isKeyRepeat and matchNode are boxed Integers that can hold null as well as any number. The
 * class has no logic, so no field is derived from another.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import java.io.Serializable;

public class Detail implements Serializable {

    /**
     * id is a String like every other identifier here, so this class does no numeric ordering or
     * id generation.
     */
    private String id;
    private String accNo;
    private String accName;
    private String bankName;
    private String currency;
    /**
     * transDate and detailDateTime are separate text fields; nothing here keeps them consistent or
     * parses either one.
     */
    private String transDate;
    private String detailDateTime;
    /**
     * bankDetailNo and uniqueSeq are two independent strings; the class does not enforce that
     * either is unique across a list.
     */
    private String bankDetailNo;
    private String uniqueSeq;
    /**
     * isKeyRepeat is an Integer rather than an int, so an unset value reads back as null, and
     * unboxing it into an int throws NullPointerException; DetailRequestBody has a field of the
     * same name.
     */
    private Integer isKeyRepeat;
    /**
     * matchNode is also a nullable Integer with no range limits in this class.
     */
    private Integer matchNode;
    /**
     * Debit and credit are two fields rather than one signed amount; both may be set, and nothing
     * here checks that only one is.
     */
    private String debitAmount;
    private String creditAmount;
    private String balance;
    private String oppAccNo;
    private String oppAccName;
    private String oppBankName;
    private String receiptNo;
    private String explanation;
    /**
     * sortField is text, so ordering by it is lexicographic, with 10 before 9 unless the values
     * share a width.
     */
    private String sortField;
    private String insertTime;
    private String updateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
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

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getDetailDateTime() {
        return detailDateTime;
    }

    public void setDetailDateTime(String detailDateTime) {
        this.detailDateTime = detailDateTime;
    }

    public String getBankDetailNo() {
        return bankDetailNo;
    }

    public void setBankDetailNo(String bankDetailNo) {
        this.bankDetailNo = bankDetailNo;
    }

    public String getUniqueSeq() {
        return uniqueSeq;
    }

    public void setUniqueSeq(String uniqueSeq) {
        this.uniqueSeq = uniqueSeq;
    }

    public Integer getIsKeyRepeat() {
        return isKeyRepeat;
    }

    public void setIsKeyRepeat(Integer isKeyRepeat) {
        this.isKeyRepeat = isKeyRepeat;
    }

    public Integer getMatchNode() {
        return matchNode;
    }

    public void setMatchNode(Integer matchNode) {
        this.matchNode = matchNode;
    }

    public String getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(String debitAmount) {
        this.debitAmount = debitAmount;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public void setOppAccNo(String oppAccNo) {
        this.oppAccNo = oppAccNo;
    }

    public String getOppAccName() {
        return oppAccName;
    }

    public void setOppAccName(String oppAccName) {
        this.oppAccName = oppAccName;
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

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
