/*
 * Carries the terms of one letter of credit as a flat, mutable bean: many private String fields,
 * each read and written through a getter and setter pair that stores or returns the reference
 * unchanged. Nothing here parses, validates or relates values, so amounts, proportions, day
 * counts, dates and yes/no flags all travel as text in whatever format the filling code uses.
 * Field declarations and accessors are not in matching order, and some fields are declared after
 * the methods that use them; Java allows this, so the order carries no meaning. No equals or
 * hashCode is declared, so two instances compare by identity.
 */
package kd.ebg.aqap.common.entity.biz.credit;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit public no-argument one leaves every field null.
 * Adding a constructor with arguments would remove that implicit one, and reflective bean creation
 * needs it. Serializable is implemented without a serialVersionUID, so any field change makes
 * older serialized copies unreadable.
 */
public class Credit implements Serializable {
    // 信用证号
    private String creditNo;
    // 币种
    private String currency;
    // 信用证金额
    private String amount;
    // 开立日期
    private String openDate;
    // 合同名称或编号
    private String contractNo;
    // 合同金额
    private String contractAmount;
    // 信用证类型
    private String creditType;
    // 信用证形式
    private String creditForm;
    // 信用证可用方式
    private String creditMode;
    // 信用证金额浮动比例 -多浮动
    private String moreProportion;
    // 信用证金额浮动比例 -少浮动
    private String lessProportion;
    // 到期日期
    private String dueDate;
    // 到期地点
    private String dueAddress;
    // 申请人名称
    private String applicantName;
    // 申请人英文地址
    private String applicantAddressEN;
    // 对手行名称
    private String counterName;
    // 对手行地址
    private String counterAddress;
    // 手续费账号
    private String charAccNo;
    // 手续费账号币种
    private String charCurrency;
    // 费用承担方
    private String costBear;
    // 通知行渠道参与行联行行号
    private String adviCnapsCode;
    // 通知行地址
    private String adviAddress;
    // 第二通知行渠道参与行联行行号
    private String forwardCnapsCode;
    // 第二通知行地址
    private String forwardAddress;
    // 交单行名称
    private String avWtBank;
    // 交单行BIC CODE
    private String avWtBankBic;
    // 交单行名称和地址
    private String avWtBankNmAdd;
    // 承兑行渠道参与行联行行号
    private String acceptorCnapsCode;
    // 承兑行地址
    private String acceptorAddress;
    // 延期付款/承兑额度信用证/假远期信用证
    private String draftCustFlg;
    // 付款、承兑、议付比例
    private String cashWay;
    // 汇票/要求比例
    private String draftProportion;
    // 汇票/要求金额
    private String draftAmt;
    // 付款类型
    private String payType;
    // 远期付款天数
    private String payDays;
    // 汇票发票比例 议付
    private String mixDraftInvProportion;
    // 汇票发票金额 议付
    private String mixDraftInvAmt;
    // 发票/汇票期限类型
    private String mixTenorType;
    // 发票/汇票期限天数
    private String mixTenorDays;
    // 备注
    private String explain;
    // 付款行渠道参与行联行行号
    private String draweeCnapsCode;
    // 付款行地址
    private String draweeAddress;
    // 是否允许分装
    private String isPartShip;
    // 是否允许转船
    private String isTranShip;
    // 最后装船期
    private String lastShipDate;
    // 货物最早装船/启运日期
    private String shipDate;
    // 最迟交单期限_天数
    private String presentPeriod;
    // 最迟交单期限_日期
    private String presentDay;
    // 起运港口_如果是空运，对应此项
    private String deliveryPort;
    // 起运港口空运
    private String startAir;
    // 目的港口空运
    private String terminiAir;
    // 目的港口_如果空运，对应此项
    private String termini;
    // 货物描述
    private String gasDescription;
    // 单据要求
    private String docClause;
    // 附加条款
    private String addClause;
    // 议付行、付款行对议付单据的寄单金额
    private String otherBankInstruction;
    // AB表免填字段
    private String abTimes;
    // 付款行、承兑行、议付行即期付款金额
    private String spotArriveAmt;
    // 付款行、承兑行、议付行远期付款金额
    private String forwardArriveAmt;
    // 已结金额
    private String payAmtDone;
    // 信用证状态
    private String creditStatus;

    /**
     * Unlike the fields above it, this number has no description; the class only stores it, and
     * nothing links it to creditNo.
     */
    private String detailBizNo;

    /**
     * Spare slots with no meaning fixed in this class; whatever a producer puts here passes
     * through untouched, so producer and consumer must agree on their content.
     */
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

    /**
     * The issuing bank BIC field is declared below its accessors, which Java permits; nothing
     * checks its length or characters.
     */
    public String getIssuingBankBIC() {
        return issuingBankBIC;
    }

    public void setIssuingBankBIC(String issuingBankBIC) {
        this.issuingBankBIC = issuingBankBIC;
    }

    private String issuingBankBIC;
    // 备用字段
    private String reserved1;
    private String reserved2;

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    /**
     * Returns the issuing bank instruction text, whose field is declared after this pair; it stays
     * null until setConInstructions is called.
     */
    public String getConInstructions() {
        return conInstructions;
    }

    public void setConInstructions(String conInstructions) {
        this.conInstructions = conInstructions;
    }

    // 开证行指示
    private String conInstructions;

    /**
     * The credit number is only stored, never trimmed or checked for blanks, so " 12" and "12" are
     * different values to any caller comparing them.
     */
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

    /**
     * The amount is text, so comparing two amounts as strings orders them by characters: "9.00"
     * sorts after "10.00". Parse to a decimal type before comparing or summing.
     */
    public String getAmount() {
        return amount;
    }

    /**
     * Accepts any string, including null or an empty one; nothing keeps amount and contractAmount
     * consistent, so a credit larger than its contract is stored as given.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Dates here are plain strings; openDate is never compared with dueDate, so a due date before
     * the opening date is kept without complaint.
     */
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

    /**
     * creditType, creditForm and creditMode hold coded values as free text; no enum or list limits
     * them, so an unknown code passes through unchanged.
     */
    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public String getCreditForm() {
        return creditForm;
    }

    public void setCreditForm(String creditForm) {
        this.creditForm = creditForm;
    }

    public String getCreditMode() {
        return creditMode;
    }

    public void setCreditMode(String creditMode) {
        this.creditMode = creditMode;
    }

    /**
     * The upper and lower tolerances are two separate unparsed strings, and nothing here applies
     * either one to amount, so the caller must work out any allowed amount range.
     */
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

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDueAddress() {
        return dueAddress;
    }

    public void setDueAddress(String dueAddress) {
        this.dueAddress = dueAddress;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getApplicantAddressEN() {
        return applicantAddressEN;
    }

    public void setApplicantAddressEN(String applicantAddressEN) {
        this.applicantAddressEN = applicantAddressEN;
    }

    public String getCounterName() {
        return counterName;
    }

    public void setCounterName(String counterName) {
        this.counterName = counterName;
    }

    public String getCounterAddress() {
        return counterAddress;
    }

    public void setCounterAddress(String counterAddress) {
        this.counterAddress = counterAddress;
    }

    /**
     * The fee account and its currency are set independently; setting one never fills or clears
     * the other, so they can be left mismatched.
     */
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

    /**
     * The advising, second advising, accepting and paying banks each have their own code and
     * address pair, set separately; nothing requires the second advising pair to be filled when
     * the first is.
     */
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

    /**
     * The presenting bank is held three ways: a name, a BIC, and a combined name and address. The
     * class keeps them apart and never derives one from another, so all three may disagree.
     */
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

    /**
     * A single code string covers the credit kinds named in its field comment; nothing here checks
     * it against payType or payDays.
     */
    public String getDraftCustFlg() {
        return draftCustFlg;
    }

    public void setDraftCustFlg(String draftCustFlg) {
        this.draftCustFlg = draftCustFlg;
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

    public String getDraftAmt() {
        return draftAmt;
    }

    public void setDraftAmt(String draftAmt) {
        this.draftAmt = draftAmt;
    }

    /**
     * Payment type and deferred-payment days are unconnected text. payDays is a String, so a value
     * such as "90" must be parsed by the reader, and it is not cleared when payType changes.
     */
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

    /**
     * The mixed draft or invoice proportion and its amount are stored as given; if both are set,
     * nothing checks that one matches the other.
     */
    public String getMixDraftInvProportion() {
        return mixDraftInvProportion;
    }

    public void setMixDraftInvProportion(String mixDraftInvProportion) {
        this.mixDraftInvProportion = mixDraftInvProportion;
    }

    public String getMixDraftInvAmt() {
        return mixDraftInvAmt;
    }

    public void setMixDraftInvAmt(String mixDraftInvAmt) {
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

    /**
     * Yes/no flags are strings rather than booleans, so null, an empty string and whatever codes
     * mean yes or no are distinct states a reader must handle.
     */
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
     * lastShipDate, shipDate, presentPeriod and presentDay are unchecked text. presentPeriod as a
     * day count and presentDay as a date can both be set, and the class does not decide which one
     * applies.
     */
    public String getLastShipDate() {
        return lastShipDate;
    }

    public void setLastShipDate(String lastShipDate) {
        this.lastShipDate = lastShipDate;
    }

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

    /**
     * Sea and air ports sit in separate fields and are never copied into each other, so a reader
     * choosing by transport mode must check which pair is filled.
     */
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

    public String getOtherBankInstruction() {
        return otherBankInstruction;
    }

    public void setOtherBankInstruction(String otherBankInstruction) {
        this.otherBankInstruction = otherBankInstruction;
    }

    public String getAbTimes() {
        return abTimes;
    }

    public void setAbTimes(String abTimes) {
        this.abTimes = abTimes;
    }

    /**
     * Sight and deferred amounts are stored apart and are never added to payAmtDone or compared
     * with amount. Any balance still to pay is the caller's arithmetic on parsed values.
     */
    public String getSpotArriveAmt() {
        return spotArriveAmt;
    }

    public void setSpotArriveAmt(String spotArriveAmt) {
        this.spotArriveAmt = spotArriveAmt;
    }

    public String getForwardArriveAmt() {
        return forwardArriveAmt;
    }

    public void setForwardArriveAmt(String forwardArriveAmt) {
        this.forwardArriveAmt = forwardArriveAmt;
    }

    public String getPayAmtDone() {
        return payAmtDone;
    }

    public void setPayAmtDone(String payAmtDone) {
        this.payAmtDone = payAmtDone;
    }

    /**
     * Status is free text with no state rules, so setCreditStatus accepts any transition,
     * including a return to an earlier value.
     */
    public String getCreditStatus() {
        return creditStatus;
    }

    public void setCreditStatus(String creditStatus) {
        this.creditStatus = creditStatus;
    }
}
