/*
 * Holds one payment detail line as a mutable bean: payee account and bank location data, the
 * amount and flags of the request, and the status, messages and identifiers written back after
 * bank processing. Each field is reached only through its plain getter and setter, which store and
 * return the value unchanged, with no validation, defaulting or trimming. The text in ebStatus
 * lines up with the names from EbStatus.getName, so the status enums in this package define that
 * field's values. Every field is a String or a boolean, so Java serialization can carry an
 * instance.
 */
package kd.ebg.aqap.common.entity.biz.pay;

import java.io.Serializable;

/**
 * 付款明细
 *
 */
public class PayDetail implements Serializable {
    /**
     * The batch-level and detail-level sequence ids are separate strings that this class never
     * links or checks, so a caller must keep a detail's batchSeqID consistent with the batch it
     * belongs to.
     */
    private String batchSeqID;
    private String detailSeqID;
    /**
     * A repeated detail business number is reported through the DETAIL_BIZ_NO_INVALIDATED states
     * in CurAndFixedState and FinancingState, which EbStatus maps to INVALIDATED. No check for
     * repeats happens here.
     */
    private String detailBizNo;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeType;
    private String incomeBankName;
    private String incomeBankAddress;
    private String incomeCountry;
    private String incomeProvince;
    private String incomeCity;
    private String incomeAreaCode;
    private String incomeCnapsCode;
    private String incomeSwiftCode;
    /**
     * The amount is kept as text, so no parsing, scale or rounding happens in this class; for
     * example "100.50" comes back exactly as stored. Writers and readers must agree on the decimal
     * format.
     */
    private String amount;
    private String bookingTime;
    /**
     * Primitive flags start as false, so a detail built without calling setUrgent or setForce
     * reads as neither urgent nor forced.
     */
    private boolean urgent;
    private boolean force;
    private String useCode;
    private String useCN;
    private String explanation;
    private String mobile;
    private String email;
    private String verifyField;
    private String ebSeqId;
    /*
     * 单据状态 EB_PROCESSING,BANK_PROCESSING,BANK_SUCCESS,BANK_FAIL,BANK_UNKNOWN;
     * */
    private String ebStatus;
    /* *
     * 单据状态描述
     * */
    private String ebStatusMsg;
    /*
     * banking返回的状态
     * */
    private String bankStatus;
    /*
     * banking返回的处理结果描述
     * */
    private String bankMsg;
    /**
     * The bank-side batch and detail ids sit beside the gateway's own batchSeqID and detailSeqID.
     * They stay null until a setter fills them.
     */
    private String bankBatchSeqId;
    private String bankDetailSeqId;

    private boolean mergeFlag; //如果是批量的, 是否是归并模式


    private String feeNo;

    /**
     * The agent account name and number and the agent bank CNAPS code and branch name are four
     * independent strings, and any of them may be null; nothing keeps them filled together.
     */
    private String agentAccName;
    private String agentAccNo;
    // 监管账户开户行CNAPS
    private String agentBankCnaps;
    // 监管账户开户行支行
    private String agentBankName;

    //银行流水号
    private String requestSerialNo;
    /**
     * The request and response serial numbers are stored separately, and no code here matches one
     * to the other.
     */
    private String responseSerialNo;

    private String kdFlagID;
    /**
     * Like the other boolean flags this reads false until it is set. It is not kept in step with
     * bookingTime, so a booking time can be present while the flag is false.
     */
    private boolean bookPayFlag;

    /**
     * extData is an opaque string; any structure inside it is up to the code that writes and reads
     * it.
     */
    private String extData;

    //银行返回的收款银行的支行号
    private String incomeBranchNo;

    //银行返回的收款银行的支行名称
    private String incomeBranchName;

    //银行返回的摘要信息
    private String abstractMsg;

    /**
     * 银行处理状态更新时间
     */
    private String transUp;

    public String getIncomeBranchNo() {
        return incomeBranchNo;
    }

    public void setIncomeBranchNo(String incomeBranchNo) {
        this.incomeBranchNo = incomeBranchNo;
    }

    public String getIncomeBranchName() {
        return incomeBranchName;
    }

    public void setIncomeBranchName(String incomeBranchName) {
        this.incomeBranchName = incomeBranchName;
    }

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

    /**
     * Stores whatever string is passed, including null or empty, without any numeric check.
     */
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

    public String getEbSeqId() {
        return ebSeqId;
    }

    public void setEbSeqId(String ebSeqId) {
        this.ebSeqId = ebSeqId;
    }

    public String getEbStatus() {
        return ebStatus;
    }

    /**
     * The values written here are expected to be EbStatus.getName strings: EB_PROCESSING,
     * BANK_PROCESSING, BANK_SUCCESS, BANK_FAIL, BANK_UNKNOWN, EB_ROLL_BACK or EB_INVALIDATED. The
     * setter itself accepts any text.
     */
    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    /**
     * Stores the bank's raw status string untranslated. EbStatus.convertBankState2EBG works on the
     * enum states, not on this string.
     */
    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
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

    /**
     * Reads false unless setMergeFlag(true) has been called.
     */
    public boolean isMergeFlag() {
        return mergeFlag;
    }

    public void setMergeFlag(boolean mergeFlag) {
        this.mergeFlag = mergeFlag;
    }

    public String getFeeNo() {
        return feeNo;
    }

    public void setFeeNo(String feeNo) {
        this.feeNo = feeNo;
    }

    public String getAgentAccName() {
        return agentAccName;
    }

    public void setAgentAccName(String agentAccName) {
        this.agentAccName = agentAccName;
    }

    public String getAgentAccNo() {
        return agentAccNo;
    }

    public void setAgentAccNo(String agentAccNo) {
        this.agentAccNo = agentAccNo;
    }

    public String getAgentBankCnaps() {
        return agentBankCnaps;
    }

    public void setAgentBankCnaps(String agentBankCnaps) {
        this.agentBankCnaps = agentBankCnaps;
    }

    public String getAgentBankName() {
        return agentBankName;
    }

    public void setAgentBankName(String agentBankName) {
        this.agentBankName = agentBankName;
    }

    public String getRequestSerialNo() {
        return requestSerialNo;
    }

    public void setRequestSerialNo(String requestSerialNo) {
        this.requestSerialNo = requestSerialNo;
    }

    public String getResponseSerialNo() {
        return responseSerialNo;
    }

    public void setResponseSerialNo(String responseSerialNo) {
        this.responseSerialNo = responseSerialNo;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    /**
     * The update time is kept as text with no format enforced, so comparing or sorting by it
     * depends on every writer using one format.
     */
    public String getTransUp() {
        return transUp;
    }

    public void setTransUp(String transUp) {
        this.transUp = transUp;
    }

    public String getKdFlagID() {
        return kdFlagID;
    }

    public void setKdFlagID(String kdFlagID) {
        this.kdFlagID = kdFlagID;
    }

    public boolean isBookPayFlag() {
        return bookPayFlag;
    }

    public void setBookPayFlag(boolean bookPayFlag) {
        this.bookPayFlag = bookPayFlag;
    }

    public String getAbstractMsg() {
        return abstractMsg;
    }

    public void setAbstractMsg(String abstractMsg) {
        this.abstractMsg = abstractMsg;
    }


}
