/*
 * Extends PayDetail with the extra per-line data an overseas payment carries: payer fee settings,
 * a proxy account and bank, the receiving bank's clearing codes, cheque and settlement choices,
 * beneficiary contact data, and declaration and contract details. Every member is a field with a
 * plain getter and setter. There is no validation, defaulting or cross-field check, so a line is
 * only as complete as the code that fills it. Instances are the elements of OverseaPayBody's
 * details list. Most values are nullable strings, and the two booleans default to false.
 */
package kd.ebg.aqap.common.entity.biz.pay;

/**
 * Adds fields only and overrides nothing from PayDetail, so inherited members keep their own
 * behaviour.
 */
public class OverseaPayDetail extends PayDetail {

    /**
     * payerFeeType, payerFeeAccNo and payerFeeCurrency are free text, so any string is accepted,
     * including codes no bank would recognise.
     */
    private String payerFeeType;
	private String payerFeeAccNo;
    private String payerFeeCurrency;
    private String paymentMethod;
    private String serviceLevel;
    private String payerAddress;
    /**
     * exchangeRate and actualAmount are strings carried as given. Nothing here multiplies one by
     * the other or checks that they agree.
     */
    private String exchangeRate;
    private String actualAmount;
    private String incomeBankCode; 
    private String transactionRemarks;
    /**
     * payCurrency is independent of exchangeCurrency further down, and no link between the two is
     * enforced.
     */
    private String payCurrency;	
    
    /**
     * exContract is stored apart from contractNo and contractAmount below, and none of the three
     * is derived from another.
     */
    private String exContract;
    
    /**
     * The nine proxy fields hold an account (number and name) and a bank (country, area, SWIFT
     * code, name, address) plus their own fee type and fee currency. They are separate from the
     * payer fee fields, so proxyFeeCurrency may differ from payerFeeCurrency.
     */
    private String proxyAccNo;
    private String proxyAccName;
    private String proxyBankCountry;
    private String proxyBankArea;
    private String proxyBankSwiftCode;
    private String proxyBankName;
    private String proxyBankAddress;
    private String proxyFeeType;
    private String proxyFeeCurrency;
    
    /**
     * The receiving bank can be given by incomeBankCode, by three clearing levels (code, branch
     * code, branch sub code) and by incomeBankCountry. Each is optional text and none is filled
     * from another.
     */
    private String incomeAddress;
    private String incomeBankLocalClearingCode;
    private String incomeBankLocalClearingBranchCode;
    private String incomeBankLocalClearingBranchsubCode;
    /**
     * receiverName and receiverAddress are kept apart from incomeAddress and payerAddress, and
     * nothing copies one into another, so each must be set on its own.
     */
    private String receiverName;
    private String receiverAddress;
    private String incomeBankCountry;
    
    /**
     * deliveryMethod, chequeType, chequeUsage and settlementMethod are code strings with no fixed
     * set of values in this class.
     */
    private String deliveryMethod;
    private String chequeType;
    private String chequeUsage;
    private String settlementMethod;

    /**
     * beneCountryCode, beneFPSId and beneEmail sit with isNotify. isNotify is a String, not a
     * boolean, so values such as "true", "1" or "Y" are stored exactly as typed and read back
     * unchanged.
     */
    private String beneCountryCode;
    private String beneFPSId;
    private String beneEmail;
    private String isNotify;  //邮件通知

    private String applyName; //申请申报人姓名
    private String applyPhone; //申请申报人电话
    /**
     * Being a primitive boolean, isDiffCurrency reports false on a line where it was never set.
     * Its accessors are isDiffCurrency and setDiffCurrency, so bean-based mapping sees a property
     * named diffCurrency, not isDiffCurrency.
     */
    private boolean isDiffCurrency; //是否与对应币种及币种对应的账户一致
    private String exchangeCurrency; //交易币种
    private String remitNo; //境外收款账户账号
    
    /**
     * payerFeeAmount is text like the other amounts here, so no scale or rounding is applied.
     */
    private String payerFeeAmount;
    private String payProperty; //付款性质
    /**
     * isBondGoodsFlag follows the same pattern: it defaults to false, and its accessors
     * isBondGoodsFlag and setBondGoodsFlag expose a bean property named bondGoodsFlag.
     */
    private boolean isBondGoodsFlag; //是否保税货物
    private String contractNo; //合同编号
    private String invoiceNo; //发票编号
    private String payAttribute; //付款属性
    private String businessTypeCode; //类型代码
    /**
     * txCode and businessTypeCode are independent strings, and nothing here picks one from the
     * other.
     */
    private String txCode; //交易代码
    private String socialCode; //统一社会信用代码证
    /**
     * fileList is a single string, not a collection, so several files have to be packed into one
     * value by whoever sets it.
     */
    private String fileList; //特殊业务文件列表
    private String txPostscript; //交易附言
    /**
     * txAmount and contractAmount are both text and unrelated in this class, so any comparison
     * between them has to parse both first.
     */
    private String txAmount; //交易金额
    private String contractAmount; //合同金额
    /**
     * declareFlag is text rather than a boolean, so its accepted values are whatever the code that
     * sets it and the code that reads it agree on.
     */
    private String declareFlag; //货汇申报标志

    public String getPayerFeeType() {
        return payerFeeType;
    }

    public void setPayerFeeType(String payerFeeType) {
        this.payerFeeType = payerFeeType;
    }

    public String getPayerFeeAccNo() {
        return payerFeeAccNo;
    }

    public void setPayerFeeAccNo(String payerFeeAccNo) {
        this.payerFeeAccNo = payerFeeAccNo;
    }

    public String getPayerFeeCurrency() {
        return payerFeeCurrency;
    }

    public void setPayerFeeCurrency(String payerFeeCurrency) {
        this.payerFeeCurrency = payerFeeCurrency;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getIncomeBankCode() {
        return incomeBankCode;
    }

    public void setIncomeBankCode(String incomeBankCode) {
        this.incomeBankCode = incomeBankCode;
    }

    public String getTransactionRemarks() {
        return transactionRemarks;
    }

    public void setTransactionRemarks(String transactionRemarks) {
        this.transactionRemarks = transactionRemarks;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }
    
	public String getExContract() {
		return exContract;
	}

	public void setExContract(String exContract) {
		this.exContract = exContract;
	}

    public String getProxyAccNo() {
        return proxyAccNo;
    }

    public void setProxyAccNo(String proxyAccNo) {
        this.proxyAccNo = proxyAccNo;
    }

    public String getProxyAccName() {
        return proxyAccName;
    }

    public void setProxyAccName(String proxyAccName) {
        this.proxyAccName = proxyAccName;
    }

    public String getProxyBankCountry() {
        return proxyBankCountry;
    }

    public void setProxyBankCountry(String proxyBankCountry) {
        this.proxyBankCountry = proxyBankCountry;
    }

    public String getProxyBankArea() {
        return proxyBankArea;
    }

    public void setProxyBankArea(String proxyBankArea) {
        this.proxyBankArea = proxyBankArea;
    }

    public String getProxyBankSwiftCode() {
        return proxyBankSwiftCode;
    }

    public void setProxyBankSwiftCode(String proxyBankSwiftCode) {
        this.proxyBankSwiftCode = proxyBankSwiftCode;
    }

    public String getProxyBankName() {
        return proxyBankName;
    }

    public void setProxyBankName(String proxyBankName) {
        this.proxyBankName = proxyBankName;
    }

    public String getProxyBankAddress() {
        return proxyBankAddress;
    }

    public void setProxyBankAddress(String proxyBankAddress) {
        this.proxyBankAddress = proxyBankAddress;
    }

    public String getProxyFeeType() {
        return proxyFeeType;
    }

    public void setProxyFeeType(String proxyFeeType) {
        this.proxyFeeType = proxyFeeType;
    }

    public String getProxyFeeCurrency() {
        return proxyFeeCurrency;
    }

    public void setProxyFeeCurrency(String proxyFeeCurrency) {
        this.proxyFeeCurrency = proxyFeeCurrency;
    }

    public String getIncomeAddress() {
        return incomeAddress;
    }

    public void setIncomeAddress(String incomeAddress) {
        this.incomeAddress = incomeAddress;
    }

    public String getIncomeBankLocalClearingCode() {
        return incomeBankLocalClearingCode;
    }

    public void setIncomeBankLocalClearingCode(String incomeBankLocalClearingCode) {
        this.incomeBankLocalClearingCode = incomeBankLocalClearingCode;
    }

    public String getIncomeBankLocalClearingBranchCode() {
        return incomeBankLocalClearingBranchCode;
    }

    public void setIncomeBankLocalClearingBranchCode(String incomeBankLocalClearingBranchCode) {
        this.incomeBankLocalClearingBranchCode = incomeBankLocalClearingBranchCode;
    }

    public String getIncomeBankLocalClearingBranchsubCode() {
        return incomeBankLocalClearingBranchsubCode;
    }

    public void setIncomeBankLocalClearingBranchsubCode(String incomeBankLocalClearingBranchsubCode) {
        this.incomeBankLocalClearingBranchsubCode = incomeBankLocalClearingBranchsubCode;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
    }

    public String getIncomeBankCountry() {
        return incomeBankCountry;
    }

    public void setIncomeBankCountry(String incomeBankCountry) {
        this.incomeBankCountry = incomeBankCountry;
    }

    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public String getChequeType() {
        return chequeType;
    }

    public void setChequeType(String chequeType) {
        this.chequeType = chequeType;
    }

    public String getChequeUsage() {
        return chequeUsage;
    }

    public void setChequeUsage(String chequeUsage) {
        this.chequeUsage = chequeUsage;
    }

    public String getSettlementMethod() {
        return settlementMethod;
    }

    public void setSettlementMethod(String settlementMethod) {
        this.settlementMethod = settlementMethod;
    }
    
    public String getBeneCountryCode() {
        return beneCountryCode;
    }

    public void setBeneCountryCode(String beneCountryCode) {
        this.beneCountryCode = beneCountryCode;
    }

    public String getBeneFPSId() {
        return beneFPSId;
    }

    public void setBeneFPSId(String beneFPSId) {
        this.beneFPSId = beneFPSId;
    }

    public String getBeneEmail() {
        return beneEmail;
    }

    public void setBeneEmail(String beneEmail) {
        this.beneEmail = beneEmail;
    }

    /**
     * Because the field is a String, its getter is named getIsNotify and the bean property keeps
     * the "is" prefix. The boolean fields above are exposed without it.
     */
    public String getIsNotify() {
        return isNotify;
    }

    public void setIsNotify(String isNotify) {
        this.isNotify = isNotify;
    }

    public String getPayerAddress() {
        return payerAddress;
    }

    public void setPayerAddress(String payerAddress) {
        this.payerAddress = payerAddress;
    }

    public String getApplyName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    public String getApplyPhone() {
        return applyPhone;
    }

    public void setApplyPhone(String applyPhone) {
        this.applyPhone = applyPhone;
    }

    public boolean isDiffCurrency() {
        return isDiffCurrency;
    }

    /**
     * The field is assigned without "this." because the parameter name diffCurrency differs from
     * the field name isDiffCurrency.
     */
    public void setDiffCurrency(boolean diffCurrency) {
        isDiffCurrency = diffCurrency;
    }

    public String getExchangeCurrency() {
        return exchangeCurrency;
    }

    public void setExchangeCurrency(String exchangeCurrency) {
        this.exchangeCurrency = exchangeCurrency;
    }

    public String getRemitNo() {
        return remitNo;
    }

    public void setRemitNo(String remitNo) {
        this.remitNo = remitNo;
    }

    public String getPayerFeeAmount() {
        return payerFeeAmount;
    }

    public void setPayerFeeAmount(String payerFeeAmount) {
        this.payerFeeAmount = payerFeeAmount;
    }

    public String getPayProperty() {
        return payProperty;
    }

    public void setPayProperty(String payProperty) {
        this.payProperty = payProperty;
    }

    public boolean isBondGoodsFlag() {
        return isBondGoodsFlag;
    }

    public void setBondGoodsFlag(boolean bondGoodsFlag) {
        isBondGoodsFlag = bondGoodsFlag;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getPayAttribute() {
        return payAttribute;
    }

    public void setPayAttribute(String payAttribute) {
        this.payAttribute = payAttribute;
    }

    public String getBusinessTypeCode() {
        return businessTypeCode;
    }

    public void setBusinessTypeCode(String businessTypeCode) {
        this.businessTypeCode = businessTypeCode;
    }

    public String getTxCode() {
        return txCode;
    }

    public void setTxCode(String txCode) {
        this.txCode = txCode;
    }
    
    public String getSocialCode() {
        return socialCode;
    }

    public void setSocialCode(String socialCode) {
        this.socialCode = socialCode;
    }

    public String getFileList() {
        return fileList;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    public String getTxPostscript() {
        return txPostscript;
    }

    public void setTxPostscript(String txPostscript) {
        this.txPostscript = txPostscript;
    }

    public String getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(String contractAmount) {
        this.contractAmount = contractAmount;
    }

    public String getTxAmount() {
        return txAmount;
    }

    public void setTxAmount(String txAmount) {
        this.txAmount = txAmount;
    }

    public String getDeclareFlag() {
        return declareFlag;
    }

    /**
     * Stores the value as given, with no trimming or case change, as every setter in this class
     * does.
     */
    public void setDeclareFlag(String declareFlag) {
        this.declareFlag = declareFlag;
    }
}
