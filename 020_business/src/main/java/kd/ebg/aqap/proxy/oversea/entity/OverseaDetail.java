/*
 * Mutable holder for one transaction line, moved to and from stored rows by OverseaDBHelper, which
 * queries details by number, optionally narrowed by currency, and groups them by txDate when
 * replacing.
 */
package kd.ebg.aqap.proxy.oversea.entity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * One transaction line read from an overseas bank's statement or intraday report. cordFlag is
 * "CREDIT" or "DEBIT".
 */
public class OverseaDetail {
    private String detail_no;
    private String customId;
    /**
     * Day key of the line: saveDetails deletes every stored line of the same number with an equal
     * txDate before saving, two null dates counting as equal, and getDetails keeps a line whose
     * txDate lies between the start and end days inclusive, calling methods on it, so stored lines
     * need a non-null date.
     */
    private LocalDate txDate;
    /**
     * saveDetails matches stored lines on number alone, so lines of every currency on a day are
     * replaced; e.g. a file with lines of account A for two days removes all stored A lines of
     * those two days, then saves the file's lines.
     */
    private String number;
    /**
     * Narrows getDetails only; it plays no part in which stored lines saveDetails deletes.
     */
    private String currency;
    private BigDecimal txAmt;
    private String cordFlag;
    private String transType;
    private String explanation;
    private String benefitAccNo;
    private String benefitAccName;
    private String benefitBankName;
    private String extField1;
    private String payBankName;
    private String payBankVersion;
    /**
     * Carried into storage with the line; OverseaDBHelper uses it in no lookup.
     */
    private String detailFileName;
    private LocalDateTime createtime;

    public String getDetail_no() {
        return detail_no;
    }

    public void setDetail_no(String detail_no) {
        this.detail_no = detail_no;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public LocalDate getTxDate() {
        return txDate;
    }

    public void setTxDate(LocalDate txDate) {
        this.txDate = txDate;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getTxAmt() {
        return txAmt;
    }

    public void setTxAmt(BigDecimal txAmt) {
        this.txAmt = txAmt;
    }

    public String getCordFlag() {
        return cordFlag;
    }

    public void setCordFlag(String cordFlag) {
        this.cordFlag = cordFlag;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getBenefitAccNo() {
        return benefitAccNo;
    }

    public void setBenefitAccNo(String benefitAccNo) {
        this.benefitAccNo = benefitAccNo;
    }

    public String getBenefitAccName() {
        return benefitAccName;
    }

    public void setBenefitAccName(String benefitAccName) {
        this.benefitAccName = benefitAccName;
    }

    public String getBenefitBankName() {
        return benefitBankName;
    }

    public void setBenefitBankName(String benefitBankName) {
        this.benefitBankName = benefitBankName;
    }

    public String getExtField1() {
        return extField1;
    }

    public void setExtField1(String extField1) {
        this.extField1 = extField1;
    }

    public String getPayBankName() {
        return payBankName;
    }

    public void setPayBankName(String payBankName) {
        this.payBankName = payBankName;
    }

    public String getPayBankVersion() {
        return payBankVersion;
    }

    public void setPayBankVersion(String payBankVersion) {
        this.payBankVersion = payBankVersion;
    }

    public String getDetailFileName() {
        return detailFileName;
    }

    public void setDetailFileName(String detailFileName) {
        this.detailFileName = detailFileName;
    }

    public LocalDateTime getCreatetime() {
        return createtime;
    }

    public void setCreatetime(LocalDateTime createtime) {
        this.createtime = createtime;
    }
}
