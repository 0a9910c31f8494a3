/*
 * Holds one letter-of-credit opening detail as a mutable, serializable bean. It carries the credit
 * terms, the margin and fee accounts, and the shipping, draft and payment fields, along with
 * shared processing fields such as ids, status, bank response text, serial numbers and timestamps.
 * All of these are read and written through getters and setters. setBankMsg and bankMsgDetails
 * share bankMsg as one string: it holds a first bank response and, after a "__KDSPLITOR__" marker,
 * the latest one, cut to 190 characters once a second response arrives. bankMsgDetails splits that
 * string back apart and fills a localized template from ResManager, while toString lists every
 * field declared on the runtime class by reflection.
 */
package kd.ebg.aqap.common.model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;

/**
 * No constructor is declared, so the implicit no-arg one leaves every object field null and the
 * primitive bankBatchCount at 0 until a setter is called. Serializable puts all instance fields
 * into the serialized form. Their types are String, BigDecimal, LocalDate, LocalDateTime, Long,
 * Integer and int, all of which are serializable.
 */
public class OpenCreditDetail implements Serializable {

    // 开立信用证明细流水号------------子
    private String detailSeqID;
    // 开立信用证明细业务号------------子
    private String detailBizNo;
    // 申请人保证金账号
    private String applicantCreditNum;
    // 信用证号
    private String creditNo;
    // 币种
    private String currency;
    // 金额 ---------------主
    private BigDecimal amount;
    // 合同号
    private String contractNo;
    // 合同金额
    private BigDecimal contractAmount;
    // 信用证种类，（1跟单、2光票、3备用跟单、4备用光票、5循环信用证、6预支信用证）----------主
    private String creditType;
    // 操作模式（1快速有密、2快速无密、3加强有密、4银企直联），决定是否需要审核--------------主
    private String creditMode;
    // 信用证形式 （明确信用证 ，承兑信用证）----------主
    private String creditForm;
    // 开证日期 --------------主
    private LocalDate openDate;
    //货物溢短装比例上限
    private String moreProportion;
    //货物溢短装比例下限
    private String lessProportion;
    //到期日
    private LocalDate dueDate;
    //到期地点
    private String dueAddress;
    //申请人英文名称及地址
    private String applicantAddressEN;
    //受益人名称及地址---------------主
    private String counterAddress;
    //保证金比例
    private String mrgnProportion;
    //保证金账户类型
    private String mrgnAccType;
    //保证金账号
    private String mrgnAccno;
    //保证金币种
    private String mrgnCurrency;
    //收费账号
    private String charAccNo;
    //收费账号币种
    private String charCurrency;
    //本行费用承担(1:申请人 、2:受益人)
    private String costBear;
    //经办人
    private String oprNm;
    //经办人电话
    private String oprTel;
    //收证通知行CNAPS
    private String adviCnapsCode;
    //收证通知行地址
    private String adviAddress;
    //转证通知行CNAPS
    private String forwardCnapsCode;
    //转证通知行地址
    private String forwardAddress;
    //议付行名称
    private String avWtBank;
    //议付行BIC
    private String avWtBankBic;
    //议付行名称地址
    private String avWtBankNmAdd;
    //是否为受益人抬头
    private String draftCustFlg;
    //期限类型
    private String payType;
    //期限
    private String payDays;
    //付款行CNAPS
    private String acceptorCnapsCode;
    //付款行地址
    private String acceptorAddress;
    //即期付款方式
    private String cashWay;
    /**
     * draftProportion is a String, like the other proportion fields, so this class enforces no
     * numeric format or range on it. draftAmt next to it is a BigDecimal, and nothing here keeps
     * the two consistent.
     */
    private String draftProportion;
    private BigDecimal draftAmt;
    /**
     * mixDraftInvProportion and mixDraftInvAmt pair a proportion string with an amount in the same
     * way, and no code here checks that they agree.
     */
    private String mixDraftInvProportion;
    private BigDecimal mixDraftInvAmt;
    /**
     * mixTenorType goes with mixTenorDays below, and both are strings. A day count is therefore
     * stored as text, so parsing and range checks are left to whoever reads it.
     */
    private String mixTenorType;
    //具体期限（天）
    private String mixTenorDays;
    /**
     * explain is free text with no length limit or validation in this class.
     */
    private String explain;
    //汇票付款人CNAPS
    private String draweeCnapsCode;
    //汇票付款人地址
    private String draweeAddress;
    //是否允许分批发运
    private String isPartShip;
    //是否允许转船
    private String isTranShip;
    //最晚装运日期
    private String shipDate;
    //交单期
    private String presentPeriod;
    /**
     * presentDay is stored apart from presentPeriod above. Both are plain strings, and neither
     * setter checks the value or its relation to the other.
     */
    private String presentDay;
    //启运地
    private String deliveryPort;
    /**
     * startAir and terminiAir are plain strings next to deliveryPort and termini. Nothing here
     * requires either the air pair or the port pair to be filled.
     */
    private String startAir;
    private String terminiAir;
    //目的地
    private String termini;
    /**
     * gasDescription, docClause, addClause and remark are free-text strings that their setters
     * store exactly as given, null included.
     */
    private String gasDescription;
    private String docClause;
    private String addClause;
    private String remark;
    /**
     * bankRefDate is a String, unlike openDate and dueDate, which are LocalDate. Its date format
     * is therefore not checked here, and callers must parse it themselves.
     */
    private String bankRefDate;
    private String bankRefKey;
    /***********交易保留字段--------子**/
    private String fileUrl;
    /**
     * fileName goes with fileUrl. reserved1 and reserved2 carry no fixed meaning in this class and
     * are stored and returned unchanged.
     */
    private String fileName;
    private String reserved1;
    private String reserved2;
    /**************自定义字段--------子*********/
    private String creditStatus;

    /**********************基类字段*******************/
    //系统生成唯一ID(用户自定义时需保证其唯一性)-------主
    private Long id;
    //交易系统ID
    private String ebgID;
    //版本号
    private Integer version;
    //客户端ID
    private String customID;
    //银行版本ID
    private String bankVersionID;
    //第一次登录银行的登录id
    private String bankLoginID;

    //业务类型
    private String bizType;
    //子业务(保留字段)
    private String subBizType;
    //业务流程实现类
    private String implClassName;
    //查询流程实现类
    private String queryImplClassName;

    //最外层包的id  packageKey
    private String packageKey;
    //更新时间（状态变更后会更新此字段)
    private LocalDateTime updateTime;
    //插入时间
    private LocalDateTime insertTime;

    //状态  EBConstant
    private Integer status;
    //状态名称 EBConstant
    private String statusName;
    //业务状态描述（接口返回）
    private String statusMsg;

    /**
     * bankStatus is the raw status text as a caller sets it. It is separate from the Integer
     * status field above, and neither is derived from the other.
     */
    private String bankStatus;
    /**
     * bankMsg is written only through setBankMsg, which may join two responses with the
     * "__KDSPLITOR__" marker. Its getter therefore returns that combined text, and bankMsgDetails
     * is what splits it for display.
     */
    private String bankMsg;

    /**
     * packageTime, like every timestamp field here, changes only when its own setter is called. No
     * code in this class sets any time automatically.
     */
    private LocalDateTime packageTime;

    /**
     * bankBatchSeqId, bankDetailSeqId and bankSerialNo are independent strings. The class does not
     * check them against batchSeqId or detailSeqID.
     */
    private String bankBatchSeqId; // 银行单据批次号
    private String bankDetailSeqId;
    private String bankSerialNo;

    // 提交成功时间
    private LocalDateTime submitSuccessTime;

    // 上次同步时间
    private LocalDateTime lastSyncTime;

    // 同步次数
    private Integer syncCount;

    /**
     * payFinishTime is stored as given and is not tied to status or submitSuccessTime by any code
     * here.
     */
    private LocalDateTime payFinishTime; //支付完成时间

    //上一次处理的交易流水号
    private String flowSerialNo;
    //交易标识码，一般在请求报文和响应报文都会保留在流水中
    private String rqstSerialNo;

    /**
     * requestTime is a plain timestamp that no other member of this class reads or updates.
     */
    private LocalDateTime requestTime;

    /**
     * batchSeqId, accno, errorMsg and conInstructions are plain strings. errorMsg is separate from
     * statusMsg and bankMsg, and no setter fills one from another.
     */
    private String batchSeqId;
    private String accno;
    private String errorMsg;
    private String conInstructions;
    // acptDate
    private LocalDate acptDate;
    // 通知书编号 + receivedNo
    private String receivedNo;
    // 业务金额 + busAmt
    private BigDecimal busAmt;
    // 费用承担方  + costBearParty
    private String costBearParty;
    // 计费模式  + feeMode
    private String feeMode;
    // 交单件数   + docPcsMode
    private String docPcsMode;
    // 业务币种   + busCurrency
    private String busCurrency;
    // 付款账号 + payAccno
    private String payAccno;
    // 付款账号币种 + payAccCurrency
    private String payAccCurrency;
    // 付款金额 + payAmt
    private BigDecimal payAmt;
    // 收款人国别 + payeeCountry
    private String payeeCountry;
    // 付款性质  + payNature
    private String payNature;
    // 发票标志  + ibpIsref
    private String ibpIsref;
    // 发票付款方式 + ibpPaytype
    private String ibpPaytype;
    // 交易编码 + tranCode
    private String tranCode;
    // 修改金额 + corrAmt
    private BigDecimal corrAmt;
    // 交易附言  + txnPscpt
    private String txnPscpt;
    // 任务编号 + ibpRegno
    private String ibpRegno;
    // 退汇原因 + returnDesc

    private String returnDesc;
    // 拒绝点  + refusePoint
    private String refusePoint;
    // 手续费描述 + charFeeInfo
    private String charFeeInfo;
    // 付款账号 + payAccno2
    private String payAccno2;
    // 付款账号币种 + payAccCurrency2
    private String payAccCurrency2;
    // 付款金额 + payAmt2
    private BigDecimal payAmt2;

    // 批量信息范围
    private int bankBatchCount;
    /**
     * fileList is a single String, so a caller storing several files must encode them into one
     * text value and decode them again on reading.
     */
    private String fileList;

    private String applicantName;// 申请人名称

    private String counterName;// 受益人名称

    private String counterCountry;// 受益人所在国家

    /**
     * transFlag and afterFrom are documented as Y/N, but their setters accept any string,
     * including null and lowercase, so callers reading them must not assume only those two values.
     */
    private String transFlag;// 可否转让（Y是/N否）

    private String contractCurrency;// 信用证类型的币种

    private String afterFrom;// 受益人向本行出具保函（Y是/N否）

    private String docs;// 信用证单据及要求（Documents）

    private String drawOn;// 汇票付款人/收款人（Draw on）

    private String reject;// 其他条款（Reject）

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getCounterName() {
        return counterName;
    }

    public void setCounterName(String counterName) {
        this.counterName = counterName;
    }

    public String getCounterCountry() {
        return counterCountry;
    }

    public void setCounterCountry(String counterCountry) {
        this.counterCountry = counterCountry;
    }

    public String getTransFlag() {
        return transFlag;
    }

    public void setTransFlag(String transFlag) {
        this.transFlag = transFlag;
    }

    public String getContractCurrency() {
        return contractCurrency;
    }

    public void setContractCurrency(String contractCurrency) {
        this.contractCurrency = contractCurrency;
    }

    public String getAfterFrom() {
        return afterFrom;
    }

    public void setAfterFrom(String afterFrom) {
        this.afterFrom = afterFrom;
    }

    public String getDocs() {
        return docs;
    }

    public void setDocs(String docs) {
        this.docs = docs;
    }

    public String getDrawOn() {
        return drawOn;
    }

    public void setDrawOn(String drawOn) {
        this.drawOn = drawOn;
    }

    public String getReject() {
        return reject;
    }

    public void setReject(String reject) {
        this.reject = reject;
    }

    public String getFileList() {
        return fileList;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    /**
     * This returns a primitive int, so a record whose count was never set reads as 0 and cannot be
     * told apart from a real count of zero.
     */
    public int getBankBatchCount() {
        return bankBatchCount;
    }

    public void setBankBatchCount(int bankBatchCount) {
        this.bankBatchCount = bankBatchCount;
    }

    public String getPayAccno2() {
        return payAccno2;
    }

    public void setPayAccno2(String payAccno2) {
        this.payAccno2 = payAccno2;
    }

    public String getPayAccCurrency2() {
        return payAccCurrency2;
    }

    public void setPayAccCurrency2(String payAccCurrency2) {
        this.payAccCurrency2 = payAccCurrency2;
    }

    public BigDecimal getPayAmt2() {
        return payAmt2;
    }

    /**
     * BigDecimal is immutable, so storing the caller's reference here cannot be changed later
     * through that reference. The same holds for every amount setter in this class.
     */
    public void setPayAmt2(BigDecimal payAmt2) {
        this.payAmt2 = payAmt2;
    }

    public String getRefusePoint() {
        return refusePoint;
    }

    public void setRefusePoint(String refusePoint) {
        this.refusePoint = refusePoint;
    }

    public String getCharFeeInfo() {
        return charFeeInfo;
    }

    public void setCharFeeInfo(String charFeeInfo) {
        this.charFeeInfo = charFeeInfo;
    }

    public String getReturnDesc() {
        return returnDesc;
    }

    public void setReturnDesc(String returnDesc) {
        this.returnDesc = returnDesc;
    }

    public LocalDate getAcptDate() {
        return acptDate;
    }

    public void setAcptDate(LocalDate acptDate) {
        this.acptDate = acptDate;
    }

    public BigDecimal getBusAmt() {
        return busAmt;
    }

    public void setBusAmt(BigDecimal busAmt) {
        this.busAmt = busAmt;
    }

    public BigDecimal getPayAmt() {
        return payAmt;
    }

    public void setPayAmt(BigDecimal payAmt) {
        this.payAmt = payAmt;
    }

    public BigDecimal getCorrAmt() {
        return corrAmt;
    }

    public void setCorrAmt(BigDecimal corrAmt) {
        this.corrAmt = corrAmt;
    }

    public String getReceivedNo() {
        return receivedNo;
    }

    public void setReceivedNo(String receivedNo) {
        this.receivedNo = receivedNo;
    }

    public String getCostBearParty() {
        return costBearParty;
    }

    public void setCostBearParty(String costBearParty) {
        this.costBearParty = costBearParty;
    }

    public String getFeeMode() {
        return feeMode;
    }

    public void setFeeMode(String feeMode) {
        this.feeMode = feeMode;
    }

    public String getDocPcsMode() {
        return docPcsMode;
    }

    public void setDocPcsMode(String docPcsMode) {
        this.docPcsMode = docPcsMode;
    }

    public String getBusCurrency() {
        return busCurrency;
    }

    public void setBusCurrency(String busCurrency) {
        this.busCurrency = busCurrency;
    }

    public String getPayAccno() {
        return payAccno;
    }

    public void setPayAccno(String payAccno) {
        this.payAccno = payAccno;
    }

    public String getPayAccCurrency() {
        return payAccCurrency;
    }

    public void setPayAccCurrency(String payAccCurrency) {
        this.payAccCurrency = payAccCurrency;
    }

    public String getPayeeCountry() {
        return payeeCountry;
    }

    public void setPayeeCountry(String payeeCountry) {
        this.payeeCountry = payeeCountry;
    }

    public String getPayNature() {
        return payNature;
    }

    public void setPayNature(String payNature) {
        this.payNature = payNature;
    }

    public String getIbpIsref() {
        return ibpIsref;
    }

    public void setIbpIsref(String ibpIsref) {
        this.ibpIsref = ibpIsref;
    }

    public String getIbpPaytype() {
        return ibpPaytype;
    }

    public void setIbpPaytype(String ibpPaytype) {
        this.ibpPaytype = ibpPaytype;
    }

    public String getTranCode() {
        return tranCode;
    }

    public void setTranCode(String tranCode) {
        this.tranCode = tranCode;
    }

    public String getTxnPscpt() {
        return txnPscpt;
    }

    public void setTxnPscpt(String txnPscpt) {
        this.txnPscpt = txnPscpt;
    }

    public String getIbpRegno() {
        return ibpRegno;
    }

    public void setIbpRegno(String ibpRegno) {
        this.ibpRegno = ibpRegno;
    }

    public String getConInstructions() {
        return conInstructions;
    }

    public void setConInstructions(String conInstructions) {
        this.conInstructions = conInstructions;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getAccno() {
        return accno;
    }

    public void setAccno(String accno) {
        this.accno = accno;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public LocalDateTime getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(LocalDateTime requestTime) {
        this.requestTime = requestTime;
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

    public String getApplicantCreditNum() {
        return applicantCreditNum;
    }

    public void setApplicantCreditNum(String applicantCreditNum) {
        this.applicantCreditNum = applicantCreditNum;
    }

    public String getCreditNo() {
        return creditNo;
    }

    public void setCreditNo(String creditNo) {
        this.creditNo = creditNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public BigDecimal getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(BigDecimal contractAmount) {
        this.contractAmount = contractAmount;
    }

    /**
     * The stored code is returned as is. No mapping to the credit kinds listed in the field
     * comment happens here, and no check that the code is one of them.
     */
    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public String getCreditMode() {
        return creditMode;
    }

    /**
     * Any string is accepted. The mode codes listed in the field comment are not checked, so code
     * that branches on the mode must handle unknown and null values itself.
     */
    public void setCreditMode(String creditMode) {
        this.creditMode = creditMode;
    }

    public String getCreditForm() {
        return creditForm;
    }

    public void setCreditForm(String creditForm) {
        this.creditForm = creditForm;
    }

    public LocalDate getOpenDate() {
        return openDate;
    }

    public void setOpenDate(LocalDate openDate) {
        this.openDate = openDate;
    }

    public String getMoreProportion() {
        return moreProportion;
    }

    public void setMoreProportion(String moreProportion) {
        this.moreProportion = moreProportion;
    }

    public String getLessProportion() {
        return lessProportion;
    }

    public void setLessProportion(String lessProportion) {
        this.lessProportion = lessProportion;
    }

    public LocalDate getDueDate() {
        return dueDate;
    }

    public void setDueDate(LocalDate dueDate) {
        this.dueDate = dueDate;
    }

    public String getDueAddress() {
        return dueAddress;
    }

    public void setDueAddress(String dueAddress) {
        this.dueAddress = dueAddress;
    }

    public String getApplicantAddressEN() {
        return applicantAddressEN;
    }

    public void setApplicantAddressEN(String applicantAddressEN) {
        this.applicantAddressEN = applicantAddressEN;
    }

    public String getCounterAddress() {
        return counterAddress;
    }

    public void setCounterAddress(String counterAddress) {
        this.counterAddress = counterAddress;
    }

    public String getMrgnProportion() {
        return mrgnProportion;
    }

    public void setMrgnProportion(String mrgnProportion) {
        this.mrgnProportion = mrgnProportion;
    }

    public String getMrgnAccType() {
        return mrgnAccType;
    }

    public void setMrgnAccType(String mrgnAccType) {
        this.mrgnAccType = mrgnAccType;
    }

    public String getMrgnAccno() {
        return mrgnAccno;
    }

    public void setMrgnAccno(String mrgnAccno) {
        this.mrgnAccno = mrgnAccno;
    }

    public String getMrgnCurrency() {
        return mrgnCurrency;
    }

    public void setMrgnCurrency(String mrgnCurrency) {
        this.mrgnCurrency = mrgnCurrency;
    }

    public String getCharAccNo() {
        return charAccNo;
    }

    public void setCharAccNo(String charAccNo) {
        this.charAccNo = charAccNo;
    }

    public String getCharCurrency() {
        return charCurrency;
    }

    public void setCharCurrency(String charCurrency) {
        this.charCurrency = charCurrency;
    }

    public String getCostBear() {
        return costBear;
    }

    public void setCostBear(String costBear) {
        this.costBear = costBear;
    }

    public String getOprNm() {
        return oprNm;
    }

    public void setOprNm(String oprNm) {
        this.oprNm = oprNm;
    }

    public String getOprTel() {
        return oprTel;
    }

    public void setOprTel(String oprTel) {
        this.oprTel = oprTel;
    }

    public String getAdviCnapsCode() {
        return adviCnapsCode;
    }

    public void setAdviCnapsCode(String adviCnapsCode) {
        this.adviCnapsCode = adviCnapsCode;
    }

    public String getAdviAddress() {
        return adviAddress;
    }

    public void setAdviAddress(String adviAddress) {
        this.adviAddress = adviAddress;
    }

    public String getForwardCnapsCode() {
        return forwardCnapsCode;
    }

    public void setForwardCnapsCode(String forwardCnapsCode) {
        this.forwardCnapsCode = forwardCnapsCode;
    }

    public String getForwardAddress() {
        return forwardAddress;
    }

    public void setForwardAddress(String forwardAddress) {
        this.forwardAddress = forwardAddress;
    }

    public String getAvWtBank() {
        return avWtBank;
    }

    public void setAvWtBank(String avWtBank) {
        this.avWtBank = avWtBank;
    }

    public String getAvWtBankBic() {
        return avWtBankBic;
    }

    public void setAvWtBankBic(String avWtBankBic) {
        this.avWtBankBic = avWtBankBic;
    }

    public String getAvWtBankNmAdd() {
        return avWtBankNmAdd;
    }

    public void setAvWtBankNmAdd(String avWtBankNmAdd) {
        this.avWtBankNmAdd = avWtBankNmAdd;
    }

    public String getDraftCustFlg() {
        return draftCustFlg;
    }

    public void setDraftCustFlg(String draftCustFlg) {
        this.draftCustFlg = draftCustFlg;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayDays() {
        return payDays;
    }

    public void setPayDays(String payDays) {
        this.payDays = payDays;
    }

    public String getAcceptorCnapsCode() {
        return acceptorCnapsCode;
    }

    public void setAcceptorCnapsCode(String acceptorCnapsCode) {
        this.acceptorCnapsCode = acceptorCnapsCode;
    }

    public String getAcceptorAddress() {
        return acceptorAddress;
    }

    public void setAcceptorAddress(String acceptorAddress) {
        this.acceptorAddress = acceptorAddress;
    }

    public String getCashWay() {
        return cashWay;
    }

    public void setCashWay(String cashWay) {
        this.cashWay = cashWay;
    }

    public String getDraftProportion() {
        return draftProportion;
    }

    public void setDraftProportion(String draftProportion) {
        this.draftProportion = draftProportion;
    }

    public BigDecimal getDraftAmt() {
        return draftAmt;
    }

    public void setDraftAmt(BigDecimal draftAmt) {
        this.draftAmt = draftAmt;
    }

    public String getMixDraftInvProportion() {
        return mixDraftInvProportion;
    }

    public void setMixDraftInvProportion(String mixDraftInvProportion) {
        this.mixDraftInvProportion = mixDraftInvProportion;
    }

    public BigDecimal getMixDraftInvAmt() {
        return mixDraftInvAmt;
    }

    public void setMixDraftInvAmt(BigDecimal mixDraftInvAmt) {
        this.mixDraftInvAmt = mixDraftInvAmt;
    }

    public String getMixTenorType() {
        return mixTenorType;
    }

    public void setMixTenorType(String mixTenorType) {
        this.mixTenorType = mixTenorType;
    }

    public String getMixTenorDays() {
        return mixTenorDays;
    }

    public void setMixTenorDays(String mixTenorDays) {
        this.mixTenorDays = mixTenorDays;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getDraweeCnapsCode() {
        return draweeCnapsCode;
    }

    public void setDraweeCnapsCode(String draweeCnapsCode) {
        this.draweeCnapsCode = draweeCnapsCode;
    }

    public String getDraweeAddress() {
        return draweeAddress;
    }

    public void setDraweeAddress(String draweeAddress) {
        this.draweeAddress = draweeAddress;
    }

    public String getIsPartShip() {
        return isPartShip;
    }

    public void setIsPartShip(String isPartShip) {
        this.isPartShip = isPartShip;
    }

    public String getIsTranShip() {
        return isTranShip;
    }

    public void setIsTranShip(String isTranShip) {
        this.isTranShip = isTranShip;
    }

    /**
     * shipDate is returned as a String, not a date, so comparing it with dueDate requires parsing
     * it first.
     */
    public String getShipDate() {
        return shipDate;
    }

    public void setShipDate(String shipDate) {
        this.shipDate = shipDate;
    }

    public String getPresentPeriod() {
        return presentPeriod;
    }

    public void setPresentPeriod(String presentPeriod) {
        this.presentPeriod = presentPeriod;
    }

    public String getPresentDay() {
        return presentDay;
    }

    public void setPresentDay(String presentDay) {
        this.presentDay = presentDay;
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

    public String getDocClause() {
        return docClause;
    }

    public void setDocClause(String docClause) {
        this.docClause = docClause;
    }

    public String getAddClause() {
        return addClause;
    }

    public void setAddClause(String addClause) {
        this.addClause = addClause;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBankRefDate() {
        return bankRefDate;
    }

    public void setBankRefDate(String bankRefDate) {
        this.bankRefDate = bankRefDate;
    }

    public String getBankRefKey() {
        return bankRefKey;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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

    public String getCreditStatus() {
        return creditStatus;
    }

    /**
     * creditStatus is separate from status, statusName and bankStatus. Setting one leaves the
     * others unchanged.
     */
    public void setCreditStatus(String creditStatus) {
        this.creditStatus = creditStatus;
    }

    /**
     * The id is a Long that stays null until it is set. Unboxing it to long before that throws
     * NullPointerException.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEbgID() {
        return ebgID;
    }

    public void setEbgID(String ebgID) {
        this.ebgID = ebgID;
    }

    public Integer getVersion() {
        return version;
    }

    /**
     * version is an Integer that starts null. This class neither increments it nor compares it; it
     * is only stored.
     */
    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankLoginID() {
        return bankLoginID;
    }

    public void setBankLoginID(String bankLoginID) {
        this.bankLoginID = bankLoginID;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public String getQueryImplClassName() {
        return queryImplClassName;
    }

    public void setQueryImplClassName(String queryImplClassName) {
        this.queryImplClassName = queryImplClassName;
    }

    public String getPackageKey() {
        return packageKey;
    }

    public void setPackageKey(String packageKey) {
        this.packageKey = packageKey;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    /**
     * Although the field comment ties updateTime to status changes, setStatus does not touch it.
     * Callers that change status must also set this time themselves.
     */
    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    /**
     * Returns null until set. Assigning it to an int unboxes it and throws NullPointerException
     * for an unset record.
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * Only assigns the code. statusName and statusMsg are not derived from it and must be set
     * separately to stay consistent.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankMsg() {
        // Returns the stored text including the "__KDSPLITOR__" marker when two responses are
        // held. Use bankMsgDetails for a readable form.
        return bankMsg;
    }

    // keeps the first bank response and replaces the latest one after the separator
    public void setBankMsg(String newBankMsg) {
        // When nothing is stored yet, the new text becomes the first response exactly as given,
        // with no marker and without the 190-character cap below. A null argument here leaves
        // bankMsg null.
        if (isEmpty(this.bankMsg)) {
            this.bankMsg = newBankMsg;
        } else {
            // Skips any text already found anywhere in the stored string, the first response
            // included. For example, with "A__KDSPLITOR__B" stored, a new "A" or "B" changes
            // nothing. An empty argument always matches, so it is ignored. A null argument throws
            // NullPointerException from contains.
            if (this.bankMsg.contains(newBankMsg)) {
                return;
            }
            // Cutting at the first marker keeps only the first response. Each call therefore
            // replaces the previous latest response instead of adding another one.
            int index = this.bankMsg.indexOf("__KDSPLITOR__");
            String payBankMsg;
            // With no marker present, the whole stored text counts as the first response and the
            // new text is appended after a fresh marker.
            if (index > -1) {
                payBankMsg = this.bankMsg.substring(0, index);
            } else {
                payBankMsg = this.bankMsg;
            }
            // For example, with "A__KDSPLITOR__B" stored and "C" passed, payBankMsg is "A" and the
            // result is "A__KDSPLITOR__C", 15 characters, since the marker itself is 13.
            this.bankMsg = payBankMsg + "__KDSPLITOR__" + newBankMsg;
            // Caps the combined text at 190 characters. A 170-character first response plus a
            // 20-character new one makes 203, which is cut to the first response, the marker and
            // the first 7 characters of the new text. If the first response passes 177 characters,
            // the cut falls inside or right at the end of the marker. Later indexOf calls then
            // find no marker, or bankMsgDetails finds nothing after it.
            if (this.bankMsg.length() >= 190) {
                this.bankMsg = this.bankMsg.substring(0, 190);
            }
        }
    }

    /**
     * Builds the display text from bankMsg. It returns an empty string when nothing is stored.
     * Otherwise it splits at the first marker and fills one of two templates loaded through
     * ResManager.loadKDString, using keys OpenCreditDetail_5 and OpenCreditDetail_6 in the
     * "ebg-aqap-common" resource.
     */
    public String bankMsgDetails() {
        if (isEmpty(this.bankMsg)) {
            return "";
        }
        String payBankMsg;
        String queryPayBankMsg;
        int index = this.bankMsg.indexOf("__KDSPLITOR__");
        // The second substring starts at the index plus the 13-character marker length, so the
        // marker itself is dropped. For example, "A__KDSPLITOR__C" gives "A" as the first response
        // and "C" as the latest.
        if (index > -1) {
            payBankMsg = this.bankMsg.substring(0, index);
            queryPayBankMsg = this.bankMsg.substring(index + "__KDSPLITOR__".length());
        } else {
            // Without a marker, queryPayBankMsg is null, which isEmpty below treats the same as an
            // empty latest part.
            payBankMsg = this.bankMsg;
            queryPayBankMsg = null;
        }
        // The one-argument template, reading "first bank response", is used when there is no
        // marker and also when the marker ends the string. That second case happens when the
        // 190-character cut removes the whole new response, as with a 177-character first
        // response. Otherwise the two-argument template puts the first response at %1$s and the
        // latest at %2$s.
        return isEmpty(queryPayBankMsg) ? String.format(ResManager.loadKDString("首次银行响应：%s。", "OpenCreditDetail_5", "ebg-aqap-common", new Object[0]), payBankMsg) : String.format(ResManager.loadKDString("首次银行响应：%1$s。;最新同步银行响应：%2$s", "OpenCreditDetail_6", "ebg-aqap-common", new Object[0]), payBankMsg, queryPayBankMsg);
    }

    /**
     * Only null and zero-length strings count as empty. Whitespace-only text counts as present, so
     * a single space stored first stays as the first response.
     */
    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public LocalDateTime getPackageTime() {
        return packageTime;
    }

    public void setPackageTime(LocalDateTime packageTime) {
        this.packageTime = packageTime;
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

    public String getBankSerialNo() {
        return bankSerialNo;
    }

    public void setBankSerialNo(String bankSerialNo) {
        this.bankSerialNo = bankSerialNo;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
    }

    public LocalDateTime getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(LocalDateTime lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public Integer getSyncCount() {
        return syncCount;
    }

    public void setSyncCount(Integer syncCount) {
        this.syncCount = syncCount;
    }

    public LocalDateTime getPayFinishTime() {
        return payFinishTime;
    }

    public void setPayFinishTime(LocalDateTime payFinishTime) {
        this.payFinishTime = payFinishTime;
    }

    public String getFlowSerialNo() {
        return flowSerialNo;
    }

    public void setFlowSerialNo(String flowSerialNo) {
        this.flowSerialNo = flowSerialNo;
    }

    public String getRqstSerialNo() {
        return rqstSerialNo;
    }

    public void setRqstSerialNo(String rqstSerialNo) {
        this.rqstSerialNo = rqstSerialNo;
    }

    /**
     * Builds a multi-line dump starting with the fully qualified class name, then one indented
     * "name: value" line per declared field, in the order getDeclaredFields returns them, and a
     * closing brace.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Uses the platform line separator, so the output has different line endings on Windows
        // and on Unix-like systems.
        String newLine = System.getProperty("line.separator");
        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newLine);
        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();
        //print field names paired with their values
        for (Field field : fields) {
            // Every field line starts with two spaces of indentation, even when reading its value
            // fails.
            result.append("  ");
            try {
                result.append(field.getName());
                result.append(": ");
                // field.get reaches the private fields here because the calling code is in the
                // declaring class. Null values are appended as the text "null", and BigDecimal and
                // java.time values print through their own toString. For a subclass instance,
                // getClass() returns the subclass, so only that subclass's own fields are listed,
                // and reading a private one of them throws IllegalAccessException.
                result.append(field.get(this));
            } catch (IllegalAccessException ex) {
                // On that failure the exception is printed to standard output. The line keeps the
                // field name and ": " with no value, and the loop goes on, so toString itself
                // never throws IllegalAccessException.
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");
        // The result is built fresh on each call and reflects the current field values, including
        // the combined bankMsg text with its marker.
        return result.toString();
    }


}
