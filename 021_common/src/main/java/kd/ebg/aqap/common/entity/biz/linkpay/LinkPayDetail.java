/*
 * One payment line of a link-pay batch, used both in LinkPayRequestBody and in
 * LinkPayResponseBody. Besides request content such as payee fields, amount and options, it has
 * status and bank sequence fields, so one class serves both directions. Every value except the two
 * flags and the reserveds array is text, so no amount, time or code is parsed or checked here.
 */
package kd.ebg.aqap.common.entity.biz.linkpay;

import java.io.Serializable;

public class LinkPayDetail implements Serializable {

    /**
     * Repeats the batch identifier on each line; nothing here checks it against the body's
     * batchSeqID.
     */
    private String batchSeqID;
    /**
     * detailSeqID and detailBizNo are both kept as given; neither is checked for uniqueness within
     * the batch.
     */
    private String detailSeqID;
    private String detailBizNo;
    private String incomeAccNo;
    private String incomeAccName;
    /**
     * incomeType is raw text; this class defines no allowed values.
     */
    private String incomeType;
    private String incomeBankName;
    private String incomeBankAddress;
    /**
     * The fields from incomeCountry to incomeAreaCode are plain text; none is required here or
     * validated against the others.
     */
    private String incomeCountry;
    private String incomeProvince;
    private String incomeCity;
    private String incomeAreaCode;
    /**
     * incomeCnapsCode and incomeSwiftCode may both be set or both be null; this bean does not pick
     * one over the other.
     */
    private String incomeCnapsCode;
    private String incomeSwiftCode;
    /**
     * Text, so a value like "1,000.00" or "-5" is stored unchanged; any parsing or sign rule
     * applies where it is read.
     */
    private String amount;
    /**
     * Booking time is text with no format fixed here; null is allowed.
     */
    private String bookingTime;
    /**
     * urgent and force are primitives, so they read false until set and cannot express an unknown
     * value.
     */
    private boolean urgent;
    private boolean force;
    private String useCode;
    private String useCN;
    private String explanation;
    /**
     * abstractMsg, explanation and the use fields are free text kept as given, with no length
     * limit here.
     */
    private String abstractMsg;
    private String mobile;
    private String email;
    private String verifyField;
    /**
     * reserved1 to reserved3 and reserveds are separate slots; nothing copies between the named
     * fields and the array.
     */
    private String reserved1;
    private String reserved2;
    private String reserved3;
    /**
     * Getter and setter hand over the same array, so changing an element through either side
     * changes this object.
     */
    private String[] reserveds;
    /**
     * ebSeqId, ebStatus and ebStatusMsg are set independently; a status with no message, or a
     * message with no status, is stored as given.
     */
    private String ebSeqId;
    private String ebStatus;
    private String ebStatusMsg;
    /**
     * bankBatchSeqId, bankDetailSeqId and responseSerialNo are separate from batchSeqID and
     * detailSeqID, so one line can hold both sets of identifiers at once.
     */
    private String bankBatchSeqId;
    private String bankDetailSeqId;
    private String responseSerialNo;

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getIncomeAccNo() {
        return incomeAccNo;
    }

    public void setIncomeAccNo(String incomeAccNo) {
        this.incomeAccNo = incomeAccNo;
    }

    public String getIncomeAccName() {
        return incomeAccName;
    }

    public void setIncomeAccName(String incomeAccName) {
        this.incomeAccName = incomeAccName;
    }

    public String getIncomeType() {
        return incomeType;
    }

    public void setIncomeType(String incomeType) {
        this.incomeType = incomeType;
    }

    public String getIncomeBankName() {
        return incomeBankName;
    }

    public void setIncomeBankName(String incomeBankName) {
        this.incomeBankName = incomeBankName;
    }

    public String getIncomeBankAddress() {
        return incomeBankAddress;
    }

    public void setIncomeBankAddress(String incomeBankAddress) {
        this.incomeBankAddress = incomeBankAddress;
    }

    public String getIncomeCountry() {
        return incomeCountry;
    }

    public void setIncomeCountry(String incomeCountry) {
        this.incomeCountry = incomeCountry;
    }

    public String getIncomeProvince() {
        return incomeProvince;
    }

    public void setIncomeProvince(String incomeProvince) {
        this.incomeProvince = incomeProvince;
    }

    public String getIncomeCity() {
        return incomeCity;
    }

    public void setIncomeCity(String incomeCity) {
        this.incomeCity = incomeCity;
    }

    public String getIncomeAreaCode() {
        return incomeAreaCode;
    }

    public void setIncomeAreaCode(String incomeAreaCode) {
        this.incomeAreaCode = incomeAreaCode;
    }

    public String getIncomeCnapsCode() {
        return incomeCnapsCode;
    }

    public void setIncomeCnapsCode(String incomeCnapsCode) {
        this.incomeCnapsCode = incomeCnapsCode;
    }

    public String getIncomeSwiftCode() {
        return incomeSwiftCode;
    }

    public void setIncomeSwiftCode(String incomeSwiftCode) {
        this.incomeSwiftCode = incomeSwiftCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getAbstractMsg() {
        return abstractMsg;
    }

    public void setAbstractMsg(String abstractMsg) {
        this.abstractMsg = abstractMsg;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String[] getReserveds() {
        return reserveds;
    }

    public void setReserveds(String[] reserveds) {
        this.reserveds = reserveds;
    }

    public String getEbSeqId() {
        return ebSeqId;
    }

    public void setEbSeqId(String ebSeqId) {
        this.ebSeqId = ebSeqId;
    }

    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public String getResponseSerialNo() {
        return responseSerialNo;
    }

    public void setResponseSerialNo(String responseSerialNo) {
        this.responseSerialNo = responseSerialNo;
    }
}
