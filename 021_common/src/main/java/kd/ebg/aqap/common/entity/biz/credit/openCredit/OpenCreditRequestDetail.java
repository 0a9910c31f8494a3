/*
 * Serializable detail line for one credit in an open-credit batch, collected in
 * OpenCreditRequestBody.details. Every field is a String except dueDate, which is a
 * java.time.LocalDate. Amounts, currencies, addresses and free text are all held as unparsed
 * strings with no defaults or validation. The getters and setters read and write the fields
 * directly, so any field left unset reads as null.
 */
package kd.ebg.aqap.common.entity.biz.credit.openCredit;

import java.io.Serializable;
import java.time.LocalDate;

public class OpenCreditRequestDetail implements Serializable {

    /**
     * detailBizNo sits on each line, while OpenCreditRequestBody holds one batchBizNo for the
     * whole batch.
     */
    private String detailBizNo;
    private String currency;
    /**
     * The amount fields are text, so precision is whatever the caller wrote. new
     * BigDecimal("1000.50") keeps 1000.50 exactly, while a null amount makes that constructor
     * throw NullPointerException.
     */
    private String amount;
    private String contractAmount;
    /**
     * draftAmt and mixDraftInvAmt are separate strings, with no rule here tying them to amount or
     * contractAmount.
     */
    private String draftAmt;
    private String mixDraftInvAmt;
    /**
     * Besides currency, the line carries busCurrency, charCurrency, mrgnCurrency, payAccCurrency
     * and payAccCurrency2 as independent strings. Nothing here requires any of them to match each
     * other or currency.
     */
    private String busCurrency;
    private String charCurrency;
    private String mrgnCurrency;
    private String payAccCurrency;
    private String payAccCurrency2;
    /**
     * applicantCreditNum also appears as a query criterion in QueryCreditRequestBody and
     * QueryCreditReceivedRequestBody, with the same name and String type.
     */
    private String applicantCreditNum;
    /**
     * The address fields from applicantAddressEN through draweeAddress, explain among them, are
     * free text with no length or format limit at this level.
     */
    private String applicantAddressEN;
    private String dueAddress;
    private String counterAddress;
    private String adviAddress;
    private String forwardAddress;
    private String avWtBankNmAdd;
    private String acceptorAddress;
    private String explain;
    private String draweeAddress;
    /**
     * deliveryPort, startAir, terminiAir and termini are place strings stored as given, with no
     * cross-check between them.
     */
    private String deliveryPort;
    private String startAir;
    private String terminiAir;
    private String termini;
    /**
     * gasDescription and remark are free text, and counterName is stored apart from counterAddress
     * with nothing linking the two.
     */
    private String gasDescription;
    private String remark;
    private String counterName;
    /**
     * dueDate holds a year, month and day with no time of day or zone. LocalDate implements
     * Serializable, so the class stays serializable with this typed field.
     */
    private LocalDate dueDate;

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(String contractAmount) {
        this.contractAmount = contractAmount;
    }

    public String getDraftAmt() {
        return draftAmt;
    }

    public void setDraftAmt(String draftAmt) {
        this.draftAmt = draftAmt;
    }

    public String getMixDraftInvAmt() {
        return mixDraftInvAmt;
    }

    public void setMixDraftInvAmt(String mixDraftInvAmt) {
        this.mixDraftInvAmt = mixDraftInvAmt;
    }

    public String getBusCurrency() {
        return busCurrency;
    }

    public void setBusCurrency(String busCurrency) {
        this.busCurrency = busCurrency;
    }

    public String getCharCurrency() {
        return charCurrency;
    }

    public void setCharCurrency(String charCurrency) {
        this.charCurrency = charCurrency;
    }

    public String getMrgnCurrency() {
        return mrgnCurrency;
    }

    public void setMrgnCurrency(String mrgnCurrency) {
        this.mrgnCurrency = mrgnCurrency;
    }

    public String getPayAccCurrency() {
        return payAccCurrency;
    }

    public void setPayAccCurrency(String payAccCurrency) {
        this.payAccCurrency = payAccCurrency;
    }

    public String getPayAccCurrency2() {
        return payAccCurrency2;
    }

    public void setPayAccCurrency2(String payAccCurrency2) {
        this.payAccCurrency2 = payAccCurrency2;
    }

    public String getApplicantCreditNum() {
        return applicantCreditNum;
    }

    public void setApplicantCreditNum(String applicantCreditNum) {
        this.applicantCreditNum = applicantCreditNum;
    }

    public String getApplicantAddressEN() {
        return applicantAddressEN;
    }

    public void setApplicantAddressEN(String applicantAddressEN) {
        this.applicantAddressEN = applicantAddressEN;
    }

    public String getDueAddress() {
        return dueAddress;
    }

    public void setDueAddress(String dueAddress) {
        this.dueAddress = dueAddress;
    }

    public String getCounterAddress() {
        return counterAddress;
    }

    public void setCounterAddress(String counterAddress) {
        this.counterAddress = counterAddress;
    }

    public String getAdviAddress() {
        return adviAddress;
    }

    public void setAdviAddress(String adviAddress) {
        this.adviAddress = adviAddress;
    }

    public String getForwardAddress() {
        return forwardAddress;
    }

    public void setForwardAddress(String forwardAddress) {
        this.forwardAddress = forwardAddress;
    }

    public String getAvWtBankNmAdd() {
        return avWtBankNmAdd;
    }

    public void setAvWtBankNmAdd(String avWtBankNmAdd) {
        this.avWtBankNmAdd = avWtBankNmAdd;
    }

    public String getAcceptorAddress() {
        return acceptorAddress;
    }

    public void setAcceptorAddress(String acceptorAddress) {
        this.acceptorAddress = acceptorAddress;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getDraweeAddress() {
        return draweeAddress;
    }

    public void setDraweeAddress(String draweeAddress) {
        this.draweeAddress = draweeAddress;
    }

    public String getDeliveryPort() {
        return deliveryPort;
    }

    public void setDeliveryPort(String deliveryPort) {
        this.deliveryPort = deliveryPort;
    }

    public String getStartAir() {
        return startAir;
    }

    public void setStartAir(String startAir) {
        this.startAir = startAir;
    }

    public String getTerminiAir() {
        return terminiAir;
    }

    public void setTerminiAir(String terminiAir) {
        this.terminiAir = terminiAir;
    }

    public String getTermini() {
        return termini;
    }

    public void setTermini(String termini) {
        this.termini = termini;
    }

    public String getGasDescription() {
        return gasDescription;
    }

    public void setGasDescription(String gasDescription) {
        this.gasDescription = gasDescription;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCounterName() {
        return counterName;
    }

    public void setCounterName(String counterName) {
        this.counterName = counterName;
    }

    public LocalDate getDueDate() {
        return dueDate;
    }

    /**
     * LocalDate is immutable, so keeping the caller's reference cannot let the caller change the
     * stored date afterwards.
     */
    public void setDueDate(LocalDate dueDate) {
        this.dueDate = dueDate;
    }
}
