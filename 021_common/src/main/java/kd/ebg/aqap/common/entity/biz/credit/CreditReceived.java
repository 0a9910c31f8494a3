/*
 * Carries one received letter of credit record as a mutable bean: most values are private Strings,
 * plus one nested Docs for document requirements and a list of FileDetail entries. Getters and
 * setters store and return references as given. A list passed to setFileList is therefore shared
 * with the caller, not copied, and later changes through either reference show in both. Nothing
 * validates or cross-checks values; dates, amounts and flags are all text.
 */
package kd.ebg.aqap.common.entity.biz.credit;

import java.io.Serializable;
import java.util.List;

import kd.ebg.aqap.common.entity.biz.file.FileDetail;

/**
 * No equals or hashCode is declared, so two records with the same receivedNo are still distinct
 * objects; deduplicating them needs an explicit key comparison.
 */
public class CreditReceived implements Serializable {
    // 信用证号
    private String creditNo;
    // 币种
    private String currency;
    // 收证编号
    private String receivedNo;
    // 信用证金额
    private String amount;
    // 开证日期
    private String openDate;
    // 合同名称或编号
    private String contractNo;
    // 合同金额
    private String contractAmount;
    // 信用证类型
    private String creditType;
    // 当前标记  B前 ，I已审 E 改前 C改后
    private String receivedFlag;
    // 发报人名称
    private String fBankName;
    // 发报人联行行号
    private String fBankCnapsCode;
    // 发报日期
    private String fDate;
    // 收报日期
    private String rDate;
    // 收报日期2
    private String rDate2;
    // 修证金额
    private String remitAmount;
    // 起始日期
    private String startDate;
    // 备注
    private String explain;
    // 远期付款天数
    private String dueDate;
    // 汇票发票
    private String draftNo;
    // 汇票/要求方式
    private String wayNo;
    // 票据相关
    private String billInfo;
    // 票据中介贴现说明
    private String billDisDesc;
    // 单据要求
    private Docs docs;
    // 批次号
    private String batchNo;
    // 状态
    private String status;

    // 信用证币种
    private String creditCurrency;

    // 收款人账号名称
    private String payeeAccName;
    // 信用证期限
    private String tenor;

    // 收款人银行名称和地址
    private String payeeBankNameAndAdd;

    // 承兑状态
    private String acptStatus;
    /**
     * Spare pass-through fields with no meaning fixed by this class.
     */
    private String reserved1;
    private String reserved2;

    /**
     * Null until set, not an empty list, so callers must check for null before iterating. A
     * non-empty list only serializes if its FileDetail elements are themselves serializable.
     */
    private List<FileDetail> fileList;

    public List<FileDetail> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileDetail> fileList) {
        this.fileList = fileList;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    /**
     * Nothing links creditNo to receivedNo, and neither is checked for uniqueness here.
     */
    public String getCreditNo() {
        return creditNo;
    }

    public void setCreditNo(String creditNo) {
        this.creditNo = creditNo;
    }

    /**
     * Two currency fields exist, currency and creditCurrency. The class never sets one from the
     * other, so they can differ, and readers must pick the one their source fills.
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getReceivedNo() {
        return receivedNo;
    }

    public void setReceivedNo(String receivedNo) {
        this.receivedNo = receivedNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(String contractAmount) {
        this.contractAmount = contractAmount;
    }

    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    /**
     * Holds the one-letter codes listed at the field as plain text; no check limits it to B, I, E
     * or C, so any other value passes through.
     */
    public String getReceivedFlag() {
        return receivedFlag;
    }

    public void setReceivedFlag(String receivedFlag) {
        this.receivedFlag = receivedFlag;
    }

    /**
     * Accessor names keep the field's lowercase first letter, as in getfBankName. Bean tools
     * derive the property name from the accessor, so renaming it to getFBankName would change the
     * mapped property name.
     */
    public String getfBankName() {
        return fBankName;
    }

    public void setfBankName(String fBankName) {
        this.fBankName = fBankName;
    }

    public String getfBankCnapsCode() {
        return fBankCnapsCode;
    }

    public void setfBankCnapsCode(String fBankCnapsCode) {
        this.fBankCnapsCode = fBankCnapsCode;
    }

    public String getfDate() {
        return fDate;
    }

    public void setfDate(String fDate) {
        this.fDate = fDate;
    }

    /**
     * rDate and rDate2 are two independent received dates; the class gives no rule for which one
     * applies.
     */
    public String getrDate() {
        return rDate;
    }

    public void setrDate(String rDate) {
        this.rDate = rDate;
    }

    public String getrDate2() {
        return rDate2;
    }

    public void setrDate2(String rDate2) {
        this.rDate2 = rDate2;
    }

    /**
     * The amendment amount is text and is never applied to amount. The class keeps both values, so
     * the caller must compute any amended total after parsing.
     */
    public String getRemitAmount() {
        return remitAmount;
    }

    public void setRemitAmount(String remitAmount) {
        this.remitAmount = remitAmount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDraftNo() {
        return draftNo;
    }

    public void setDraftNo(String draftNo) {
        this.draftNo = draftNo;
    }

    public String getWayNo() {
        return wayNo;
    }

    public void setWayNo(String wayNo) {
        this.wayNo = wayNo;
    }

    public String getBillInfo() {
        return billInfo;
    }

    public void setBillInfo(String billInfo) {
        this.billInfo = billInfo;
    }

    public String getBillDisDesc() {
        return billDisDesc;
    }

    public void setBillDisDesc(String billDisDesc) {
        this.billDisDesc = billDisDesc;
    }

    /**
     * Holds one Docs object, not a list, so only a single document type and count can be attached
     * to a record; it is null until set.
     */
    public Docs getDocs() {
        return docs;
    }

    public void setDocs(Docs docs) {
        this.docs = docs;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    /**
     * status and acptStatus are separate free-text states; setting one leaves the other untouched.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreditCurrency() {
        return creditCurrency;
    }

    public void setCreditCurrency(String creditCurrency) {
        this.creditCurrency = creditCurrency;
    }

    public String getPayeeAccName() {
        return payeeAccName;
    }

    public void setPayeeAccName(String payeeAccName) {
        this.payeeAccName = payeeAccName;
    }

    public String getTenor() {
        return tenor;
    }

    public void setTenor(String tenor) {
        this.tenor = tenor;
    }

    public String getPayeeBankNameAndAdd() {
        return payeeBankNameAndAdd;
    }

    public void setPayeeBankNameAndAdd(String payeeBankNameAndAdd) {
        this.payeeBankNameAndAdd = payeeBankNameAndAdd;
    }

    public String getAcptStatus() {
        return acptStatus;
    }

    public void setAcptStatus(String acptStatus) {
        this.acptStatus = acptStatus;
    }
}
