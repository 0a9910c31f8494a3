/*
 * Carries the data of one payment: payer, payee, third-party and proxy-bank details, amounts and
 * flags, batch and detail sequence numbers, submit and sync counters, and the bank's status,
 * messages and return-ticket results. Most properties are plain fields. A group of them is also
 * kept in the sys or biz key-value maps inherited from ExtentableModel: their setters write both
 * the field and the map entry, and their getters reload the field from the map, so the map value
 * wins. setBankMsg merges successive bank messages into a first part and a latest part joined by a
 * fixed splitter, and bankMsgDetails splits that value back into localized sentences. Getters
 * marked @JsonIgnore are alternate names or null-safe views of fields that Jackson already reaches
 * through another getter.
 */
package kd.ebg.aqap.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * For a map-backed property, the field is only a cache of the map entry. A getter overwrites it on
 * every read, so assigning the field directly, without its setter, is undone by the next get, and
 * the field goes stale if the map changes by other means until the getter runs. The key string
 * must be the same in a getter and its setter; a mismatch would make the two read and write
 * different entries.
 */
public class PaymentInfo extends ExtentableModel implements Serializable {

    // 主要用于传递信息，交换信息时使用
    private String id;// key
    private String ebgID;
    private Integer version;

    private String customID;
    private String bankVersionID;
    private String bankLoginID;  //登录账号

    private String bizType;
    private String subBizType;
    private String implClassName;
    private String queryImplClassName;
    private String packageKey;
    private Integer totalCount;
    private BigDecimal totalAmount;

    /**
     * Returned both by getBatchSeqID and by its JSON-ignored alias getBatchSeqId. It has one
     * setter, setBatchSeqID, under the upper-case name only.
     */
    private String batchSeqID;
    /**
     * Returned by getDetailSeqID and by the JSON-ignored getDetailSeqId. It is written only
     * through setDetailSeqID.
     */
    private String detailSeqID;

    private String detailBizNo;

    private String insertBatchSeq;
    private LocalDateTime insertTime;  //记录新增时间
    private String requestSeq;
    private LocalDateTime requestTime;  //请求时间

    private LocalDateTime updateTime;
    private String updateBatchSeq;
    private String updateOperation;
    private String verifyField;


    private BigDecimal amount;
    private String currency;         //币种
    private String useCode;            //业务类型代码


    private String useCN;            //业务类型
    private String explanation;          //业务摘要

    /**
     * The four flags sameBank, sameCity, urgent and individual are nullable. Their plain getters
     * return null unchanged, while the matching is2… methods turn null into false.
     */
    private Boolean sameBank;
    private Boolean sameCity;   //同城异地标识
    private Boolean urgent;
    private Boolean individual;

    private Boolean force;
    /**
     * getMerge, unlike the getters of the other Boolean flags, returns Boolean.FALSE when this is
     * null. The is2Merge view does the same in primitive form.
     */
    private Boolean merge;
    private String feeType;   //手续费类型

    /**
     * Independent of the biz-backed bookPayFlag further down. Nothing in this class keeps the
     * booking time and that flag consistent.
     */
    private LocalDateTime bookingTime;   //预约时间


    private String emails;      //email to
    private String mobiles;     //mobile to

    private String accNo;
    private String accName;
    /**
     * Declared among the plain payer fields but map-backed. getPayerAddress reloads it from the
     * biz map under the key "payerAddress".
     */
    private String payerAddress;

    private String bankName;
    private String bankAddress;
    private String areaCode;
    private String accDept;      //accDeptName
    private String accCountry;
    private String accProvince;
    private String accCity;

    private String thirdAccNo;
    private String thirdAccName;
    private String thirdBankName;
    private String thirdBankAddress;
    private String thirdAreaCode;
    private String thirdAccDept;      //accDeptName



    private String incomeAccNo;
    private String incomeAccName;
    private String incomeBankName;
    private String incomeBankAddress;
    private String incomeAreaCode;
    private String incomeAccDept;      //accDeptName
    private String incomeSwiftCode;
    private String incomeCnaps;
    private String incomeCountry;
    private String incomeProvince;
    private String incomeCity;
    /**
     * Declared with the plain payee fields but map-backed. getIncomeAddress replaces this value
     * with the biz map entry "incomeAddress" on each call.
     */
    private String incomeAddress;

    private String incomeBankLocalClearingCode;

    private Integer status;
    private String statusName;
    /**
     * Reached only through getStatusMsg and setStatusMsg. The capitalised field name does not
     * affect the accessor names, so the bean property is statusMsg.
     */
    private String StatusMsg;
    private String bankStatus;
    /**
     * Holds the first bank message and, after later calls to setBankMsg, the newest one after
     * BANK_MSG_SPLITOR. There is no plain setter, so every write goes through the merge logic in
     * setBankMsg.
     */
    private String bankMsg;
    private String errorMsg;
    private String errorStack;

    //退票信息
    private Integer backStatus;
    private String backStatusMsg;
    private String backBankStatus;
    private String backBankMsg;
    /**
     * Capped by setBackErrorMsg to 80 characters plus "...", so it never holds more than 83
     * characters once set.
     */
    private String backErrorMsg;
    private String backErrorStack;


    private LocalDateTime packageTime;        //打包时间
    /**
     * Three getters return this same value: getBankBatchSeqID, the JSON-ignored getBankBatchSeqId,
     * and getPackageId.
     */
    private String bankBatchSeqID;
    private String bankDetailSeqID;
    private String bankSerialNo;   //返回的流水号

    private LocalDateTime lastSubmitTime;
    private String lastSubmitRequestReq;  //上次提交的报文
    /**
     * A plain Integer with no null default and no increment helper, unlike syncCount. Callers must
     * handle null themselves.
     */
    private Integer submitCount;  //上传次数
    private LocalDateTime submitSuccessTime;

    private LocalDateTime lastSyncTime;
    private String lastSyncRequestReq;  //上次同步通知的报文
    /**
     * May be null. getSyncCount reports null as 0, and addSyncCount starts it at 0 before counting
     * up.
     */
    private Integer syncCount;  //同步次数
    private LocalDate payFinishDate;

    private Boolean toGiveUp;//恶意欠款

    private String payerFeeType;//手续费承担方

    private String payerFeeAccNo;//付款人手续费账号
    private String payerFeeCurrency;//付款人手续费币种
    private String exchangeRate;
    /**
     * Set independently of amount and exchangeRate. This class never derives one of these values
     * from the others.
     */
    private BigDecimal actualAmount;
    private String payeeBankCode;//收款方的银行机构代码

    private String transactionRemarks;//交易附言，资金用途

    /**
     * Sys-backed under the key "agentAccNo". Its accessors are placed here, but they follow the
     * same field-plus-map pattern as the accessors grouped near the end of the class.
     */
    private String agentAccNo;

    private String proxyAccNo;//代理清算账号
    private String proxyAccName;//代理清算账号名称
    private String proxyBankCountry;//代理清算国家代码
    private String proxyBankArea;//代理清算国家省份
    private String proxyBankSwiftCode;//代理清算swift号
    private String proxyBankName;
    private String proxyBankAddress;
    private String proxyFeeType;//代理行费用方式
    private String proxyFeeCurrency;//代理行费用币种
    private String payCurrency;   //付款币种
    private String exContract;    //外汇合同号
    private String bochkMessageBank;  //简码
    private String bbcCodeWords;  //回单识别码

    public String getAgentAccNo() {
        // Reads the sys map entry and caches it in the field, so any value assigned to the field
        // alone is replaced here.
        agentAccNo = this.getSys("agentAccNo");
        return agentAccNo;
    }

    public void setAgentAccNo(String agentAccNo) {
        this.agentAccNo = agentAccNo;
        // getAgentAccNo returns this map copy. The field assignment on the line above only keeps
        // the cache in step until the next read.
        this.setSys("agentAccNo",agentAccNo);
    }


    /**
     * Declared as plain fields, but getTxCode/setTxCode and getSocialCode/setSocialCode store both
     * values in the biz map under their own names.
     */
    private String txCode; //代码
    private String socialCode;  //对公代码

    /**
     * 金融机构客户号
     */
    private String incomeBranchNo;


    /**
     * 收款人机构名称
     */
    private String incomeBranchName;

    /**
     * A plain field, not map-backed, as are incomeBranchNo and incomeBranchName above it.
     */
    private String settlementMethod;//收款方式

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

    public String getSettlementMethod() {
        return settlementMethod;
    }

    public void setSettlementMethod(String settlementMethod) {
        this.settlementMethod = settlementMethod;
    }

    public String getToIndividual() {
        return toIndividual;
    }

    /**
     * The only setter in this class that returns the instance, so calls can be chained. Every
     * other setter returns void.
     */
    public PaymentInfo setToIndividual(String toIndividual) {
        this.toIndividual = toIndividual;
        return this;
    }

    /**
     * Stored as a String, separate from the Boolean individual flag. Setting one does not change
     * the other.
     */
    private String toIndividual;
    //清算行号和清算行支付系统号
    private String incomeBankLocalClearingBranchCode;//国内清算行号
    private String incomeBankLocalClearingBranchSubCode;//国内清算行支付系统行号

    public String getIncomeBankLocalClearingBranchCode() {
        return incomeBankLocalClearingBranchCode;
    }

    public void setIncomeBankLocalClearingBranchCode(String incomeBankLocalClearingBranchCode) {
        this.incomeBankLocalClearingBranchCode = incomeBankLocalClearingBranchCode;
    }

    public String getIncomeBankLocalClearingBranchSubCode() {
        return incomeBankLocalClearingBranchSubCode;
    }

    public void setIncomeBankLocalClearingBranchSubCode(String incomeBankLocalClearingBranchSubCode) {
        this.incomeBankLocalClearingBranchSubCode = incomeBankLocalClearingBranchSubCode;
    }

    /**
     * A plain field. Unlike payerAddress and incomeAddress, it has no biz map entry.
     */
    private String thirdAddress;//地址
    public String getThirdAddress() {
        return thirdAddress;
    }

    public void setThirdAddress(String thirdAddress) {
        this.thirdAddress = thirdAddress;
    }

    public String getIncomeAddress() {
        // The biz map is the source: the field declared near the payee properties is refreshed
        // from the entry "incomeAddress" before it is returned.
        incomeAddress = this.getBiz("incomeAddress");
        return incomeAddress;
    }

    public void setIncomeAddress(String incomeAddress) {
        this.incomeAddress = incomeAddress;
        // Writes the same key that getIncomeAddress reads. Both strings must stay identical for
        // the value to round-trip.
        this.setBiz("incomeAddress",incomeAddress);
    }

    /**
     * 存取均通过 biz
     */
    public String getPayerAddress() {
        // Overwrites the cached field with the biz entry, so the getter never returns a value that
        // was assigned to the field alone.
        payerAddress = this.getBiz("payerAddress");
        return payerAddress;
    }

    public void setPayerAddress(String payerAddress) {
        this.payerAddress = payerAddress;
        // The map entry written here is what getPayerAddress returns later.
        this.setBiz("payerAddress",payerAddress);
    }

    /**
     * Alias of getBankBatchSeqID that differs only in case. Jackson would treat it as a separate
     * property named bankBatchSeqId, so it is hidden to keep the batch number from being written
     * twice.
     */
    @JsonIgnore
    public String getBankBatchSeqId() {
        return bankBatchSeqID;
    }

    /**
     * Lower-case alias of getBankDetailSeqID, hidden from Jackson for the same reason as
     * getBankBatchSeqId.
     */
    @JsonIgnore
    public String getBankDetailSeqId() {
        return bankDetailSeqID;
    }

    /**
     * Lower-case alias of getBatchSeqID, hidden from Jackson so only the batchSeqID property is
     * serialized.
     */
    @JsonIgnore
    public String getBatchSeqId() {
        return batchSeqID;
    }

    /**
     * Lower-case alias of getDetailSeqID, likewise kept out of JSON.
     */
    @JsonIgnore
    public String getDetailSeqId() {
        return detailSeqID;
    }

    public String getBankBatchSeqID() {
        return bankBatchSeqID;
    }

    /**
     * Returns the bank batch sequence, not packageKey. It is hidden from JSON because the value
     * already appears as bankBatchSeqID.
     */
    @JsonIgnore
    public String getPackageId() {
        return bankBatchSeqID;
    }

    public String getBankDetailSeqID() {
        return bankDetailSeqID;
    }

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    @JsonIgnore
    public String getUseCn() {
        return useCN;
    }

    /**
     * Writes the same useCN field as setUseCN, so either spelling sets the value for callers in
     * code.
     */
    @JsonIgnore
    public void setUseCn(String useCn) {
        this.useCN = useCn;
    }

    public String getUseCN() {
        return useCN;
    }

    public void setUseCN(String useCN) {
        this.useCN = useCN;
    }

    /**
     * Null-safe primitive view of sameBank: null and false both give false. It is hidden because
     * Jackson would otherwise treat an is-prefixed boolean method as an extra property.
     */
    @JsonIgnore
    public boolean is2SameBank() {
        return this.sameBank == null ? false : this.sameBank.booleanValue();
    }

    /**
     * Returns false for a null urgent flag; otherwise returns the flag's own value.
     */
    @JsonIgnore
    public boolean is2Urgent() {
        return this.urgent == null ? false : this.urgent.booleanValue();
    }

    /**
     * Returns false for a null sameCity flag.
     */
    @JsonIgnore
    public boolean is2SameCity() {
        return this.sameCity == null ? false : this.sameCity.booleanValue();
    }


    /**
     * Same result as getMerge, but as a primitive, and hidden from JSON.
     */
    @JsonIgnore
    public boolean is2Merge() {
        return this.merge == null ? false : this.merge.booleanValue();
    }

    /**
     * Returns false for a null individual flag.
     */
    @JsonIgnore
    public boolean is2Individual() {
        return this.individual == null ? false : this.individual.booleanValue();
    }

    //压缩bankMsg信息
    public void setBankMsg(String newBankMsg) {

        // Merges a new bank message into bankMsg rather than replacing it. The value keeps the
        // first message ever stored, plus the most recent different one after BANK_MSG_SPLITOR.
        // The input is passed through StringUtils.norm before any comparison.
        newBankMsg = StringUtils.norm(newBankMsg);
        // When the current value is null or empty, the new message is stored as it is. No
        // 255-character cap is applied on this path.
        if (isEmpty(this.bankMsg)) {
            this.bankMsg = newBankMsg;
        } else {
            // A message already contained anywhere in the current value, in either part, is
            // ignored. Setting the same text twice therefore leaves bankMsg unchanged.
            if (this.bankMsg.contains(newBankMsg)) {
                return;
            }
            String payBankMsg;
            // Only the text before the first splitter is kept, so any earlier second part is
            // thrown away and replaced rather than accumulated.
            int index = this.bankMsg.indexOf(BANK_MSG_SPLITOR);
            if (index > -1) {
                payBankMsg = this.bankMsg.substring(0, index);
            } else {
                payBankMsg = this.bankMsg;
            }
            // Example: bankMsg "A" plus new "B" gives "A__KDSPLITOR__B". A later "C" gives
            // "A__KDSPLITOR__C", and a later "A" or "B" is ignored by the contains check.
            this.bankMsg = payBankMsg + BANK_MSG_SPLITOR + newBankMsg;

            // Caps the merged value at 255 characters. Example: a 200-character first part plus
            // the 13-character splitter plus a 60-character reply makes 273 characters. It is cut
            // to 255, keeping only the first 42 characters of the reply.
            if (this.bankMsg.length() >= 255) {
                this.bankMsg = this.bankMsg.substring(0, 255);
            }
        }
    }


    /**
     * Marker between the first and the latest bank message inside bankMsg. setBankMsg and
     * bankMsgDetails both rely on it, and getBankMsgSplitor exposes it to other code. Values built
     * with a different marker would not split.
     */
    private final static String BANK_MSG_SPLITOR = "__KDSPLITOR__";

    /**
     * Converts bankMsg into display text. The part before the splitter fills the first-response
     * template. When a non-empty part follows the splitter, the status-sync response template is
     * appended. Templates come from ResManager.loadKDString under keys PaymentInfo_2 and
     * PaymentInfo_3 of ebg-aqap-common, and the joined text goes through StringUtils.norm.
     */
    public String bankMsgDetails() {
        // A null or empty bankMsg returns "" directly, without formatting or norm.
        if (isEmpty(this.bankMsg)) {
            return "";
        }
        String payBankMsg;
        String queryPayBankMsg;
        int index = this.bankMsg.indexOf(BANK_MSG_SPLITOR);
        if (index > -1) {
            payBankMsg = this.bankMsg.substring(0, index);
            // Skips the 13-character marker. For "A__KDSPLITOR__B", the index is 1, so the second
            // part starts at 14 and is "B".
            queryPayBankMsg = this.bankMsg.substring(index + BANK_MSG_SPLITOR.length());
        } else {
            payBankMsg = this.bankMsg;
            queryPayBankMsg = null;
        }

        // A splitter with nothing after it gives an empty second part. isEmpty treats that like no
        // second part, so only the first-response sentence is produced.
        return StringUtils.norm(
                isEmpty(queryPayBankMsg) ?
                        String.format(ResManager.loadKDString("首次银行响应：%s。", "PaymentInfo_2", "ebg-aqap-common"), payBankMsg) :
                        String.format(ResManager.loadKDString("首次银行响应：%s。", "PaymentInfo_2", "ebg-aqap-common"), payBankMsg)
                                + String.format(ResManager.loadKDString("；同步付款状态时银行响应：%s。", "PaymentInfo_3", "ebg-aqap-common"), queryPayBankMsg)
        );
    }

    /**
     * Empty means null or zero length only. A string of spaces counts as non-empty here.
     */
    private boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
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

    public String getInsertBatchSeq() {
        return insertBatchSeq;
    }

    public void setInsertBatchSeq(String insertBatchSeq) {
        this.insertBatchSeq = insertBatchSeq;
    }

    public LocalDateTime getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(LocalDateTime insertTime) {
        this.insertTime = insertTime;
    }

    public String getRequestSeq() {
        return requestSeq;
    }

    public void setRequestSeq(String requestSeq) {
        this.requestSeq = requestSeq;
    }

    public LocalDateTime getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(LocalDateTime requestTime) {
        this.requestTime = requestTime;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateBatchSeq() {
        return updateBatchSeq;
    }

    public void setUpdateBatchSeq(String updateBatchSeq) {
        this.updateBatchSeq = updateBatchSeq;
    }

    public String getUpdateOperation() {
        return updateOperation;
    }

    public void setUpdateOperation(String updateOperation) {
        this.updateOperation = updateOperation;
    }

    public String getVerifyField() {
        return verifyField;
    }

    public void setVerifyField(String verifyField) {
        this.verifyField = verifyField;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUseCode() {
        return useCode;
    }

    public void setUseCode(String useCode) {
        this.useCode = useCode;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public Boolean getSameBank() {
        return sameBank;
    }

    public void setSameBank(Boolean sameBank) {
        this.sameBank = sameBank;
    }

    public Boolean getSameCity() {
        return sameCity;
    }

    public void setSameCity(Boolean sameCity) {
        this.sameCity = sameCity;
    }

    public Boolean getUrgent() {
        return urgent;
    }

    public void setUrgent(Boolean urgent) {
        this.urgent = urgent;
    }

    public Boolean getIndividual() {
        return individual;
    }

    public void setIndividual(Boolean individual) {
        this.individual = individual;
    }

    public Boolean getForce() {
        return force;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    /**
     * The only Boolean getter of this class that replaces null with FALSE, so JSON output shows
     * false rather than null for an unset merge flag.
     */
    public Boolean getMerge() {
        if (merge == null) {
            return Boolean.FALSE;
        }
        return merge;
    }


    public void setMerge(Boolean merge) {
        this.merge = merge;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public LocalDateTime getBookingTime() {
        return bookingTime;
    }

    public void setBookingTime(LocalDateTime bookingTime) {
        this.bookingTime = bookingTime;
    }

    public String getEmails() {
        return emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public String getMobiles() {
        return mobiles;
    }

    public void setMobiles(String mobiles) {
        this.mobiles = mobiles;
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

    public String getBankAddress() {
        return bankAddress;
    }

    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAccDept() {
        return accDept;
    }

    public void setAccDept(String accDept) {
        this.accDept = accDept;
    }

    public String getAccCountry() {
        return accCountry;
    }

    public void setAccCountry(String accCountry) {
        this.accCountry = accCountry;
    }

    public String getAccProvince() {
        return accProvince;
    }

    public void setAccProvince(String accProvince) {
        this.accProvince = accProvince;
    }

    public String getAccCity() {
        return accCity;
    }

    public void setAccCity(String accCity) {
        this.accCity = accCity;
    }

    public String getThirdAccNo() {
        return thirdAccNo;
    }

    public void setThirdAccNo(String thirdAccNo) {
        this.thirdAccNo = thirdAccNo;
    }

    public String getThirdAccName() {
        return thirdAccName;
    }

    public void setThirdAccName(String thirdAccName) {
        this.thirdAccName = thirdAccName;
    }

    public String getThirdBankName() {
        return thirdBankName;
    }

    public void setThirdBankName(String thirdBankName) {
        this.thirdBankName = thirdBankName;
    }

    public String getThirdBankAddress() {
        return thirdBankAddress;
    }

    public void setThirdBankAddress(String thirdBankAddress) {
        this.thirdBankAddress = thirdBankAddress;
    }

    public String getThirdAreaCode() {
        return thirdAreaCode;
    }

    public void setThirdAreaCode(String thirdAreaCode) {
        this.thirdAreaCode = thirdAreaCode;
    }

    public String getThirdAccDept() {
        return thirdAccDept;
    }

    public void setThirdAccDept(String thirdAccDept) {
        this.thirdAccDept = thirdAccDept;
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

    public String getIncomeAreaCode() {
        return incomeAreaCode;
    }

    public void setIncomeAreaCode(String incomeAreaCode) {
        this.incomeAreaCode = incomeAreaCode;
    }

    public String getIncomeAccDept() {
        return incomeAccDept;
    }

    public void setIncomeAccDept(String incomeAccDept) {
        this.incomeAccDept = incomeAccDept;
    }

    public String getIncomeSwiftCode() {
        return incomeSwiftCode;
    }

    public void setIncomeSwiftCode(String incomeSwiftCode) {
        this.incomeSwiftCode = incomeSwiftCode;
    }

    public String getIncomeCnaps() {
        return incomeCnaps;
    }

    public void setIncomeCnaps(String incomeCnaps) {
        this.incomeCnaps = incomeCnaps;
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

    public Integer getStatus() {
        return status;
    }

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
        return StatusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        StatusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    /**
     * Returns the raw merged value, splitter included. Use bankMsgDetails for readable text.
     */
    public String getBankMsg() {
        return bankMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorStack() {
        return errorStack;
    }

    public void setErrorStack(String errorStack) {
        this.errorStack = errorStack;
    }

    public Integer getBackStatus() {
        return backStatus;
    }

    public void setBackStatus(Integer backStatus) {
        this.backStatus = backStatus;
    }

    public String getBackStatusMsg() {
        return backStatusMsg;
    }

    public void setBackStatusMsg(String backStatusMsg) {
        this.backStatusMsg = backStatusMsg;
    }

    public String getBackBankStatus() {
        return backBankStatus;
    }

    public void setBackBankStatus(String backBankStatus) {
        this.backBankStatus = backBankStatus;
    }

    public String getBackBankMsg() {
        return backBankMsg;
    }

    public void setBackBankMsg(String backBankMsg) {
        this.backBankMsg = backBankMsg;
    }

    public String getBackErrorMsg() {
        return backErrorMsg;
    }

    /**
     * Truncates messages longer than 80 characters to their first 80 plus "...". A 100-character
     * message is stored as 83 characters, while an 80-character one is kept whole. The argument
     * must not be null, since its length is read first.
     */
    public void setBackErrorMsg(String backErrorMsg) {
        //超过80个字符时截断
        int length = backErrorMsg.length();
        if (length > 80) {
            backErrorMsg = backErrorMsg.substring(0, 80) + "...";
        }

        this.backErrorMsg = backErrorMsg;
    }

    public String getBackErrorStack() {
        return backErrorStack;
    }

    public void setBackErrorStack(String backErrorStack) {
        this.backErrorStack = backErrorStack;
    }

    public LocalDateTime getPackageTime() {
        return packageTime;
    }

    public void setPackageTime(LocalDateTime packageTime) {
        this.packageTime = packageTime;
    }

    /**
     * Batch and detail sequence numbers have setters only under the upper-case ID names. The
     * lower-case getters are read-only aliases.
     */
    public void setBankBatchSeqID(String bankBatchSeqID) {
        this.bankBatchSeqID = bankBatchSeqID;
    }

    public void setBankDetailSeqID(String bankDetailSeqID) {
        this.bankDetailSeqID = bankDetailSeqID;
    }

    public String getBankSerialNo() {
        return bankSerialNo;
    }

    public void setBankSerialNo(String bankSerialNo) {
        this.bankSerialNo = bankSerialNo;
    }

    public LocalDateTime getLastSubmitTime() {
        return lastSubmitTime;
    }

    public void setLastSubmitTime(LocalDateTime lastSubmitTime) {
        this.lastSubmitTime = lastSubmitTime;
    }

    public String getLastSubmitRequestReq() {
        return lastSubmitRequestReq;
    }

    public void setLastSubmitRequestReq(String lastSubmitRequestReq) {
        this.lastSubmitRequestReq = lastSubmitRequestReq;
    }

    public Integer getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(Integer submitCount) {
        this.submitCount = submitCount;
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

    public String getLastSyncRequestReq() {
        return lastSyncRequestReq;
    }

    public void setLastSyncRequestReq(String lastSyncRequestReq) {
        this.lastSyncRequestReq = lastSyncRequestReq;
    }

    /**
     * Reports an unset counter as 0 without storing that 0 in the field.
     */
    public Integer getSyncCount() {
        if (syncCount == null) return 0;
        return syncCount;
    }

    public void setSyncCount(Integer syncCount) {
        this.syncCount = syncCount;
    }


    /**
     * Counts from a null start: the first call sets 0, and each later call adds one. Trace: null,
     * then 0, then 1, then 2. The first call therefore does not raise the value reported by
     * getSyncCount, which already shows 0 for null.
     */
    public void addSyncCount() {
        if (this.syncCount == null) this.syncCount = 0;
        else {
            this.syncCount = this.syncCount + 1;
        }
    }

    public LocalDate getPayFinishDate() {
        return payFinishDate;
    }

    public void setPayFinishDate(LocalDate payFinishDate) {
        this.payFinishDate = payFinishDate;
    }

    public Boolean getToGiveUp() {
        return toGiveUp;
    }

    public void setToGiveUp(Boolean toGiveUp) {
        this.toGiveUp = toGiveUp;
    }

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

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public BigDecimal getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(BigDecimal actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getPayeeBankCode() {
        return payeeBankCode;
    }

    public void setPayeeBankCode(String payeeBankCode) {
        this.payeeBankCode = payeeBankCode;
    }

    public String getTransactionRemarks() {
        return transactionRemarks;
    }

    public void setTransactionRemarks(String transactionRemarks) {
        this.transactionRemarks = transactionRemarks;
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

    public String getBochkMessageBank() {
        return bochkMessageBank;
    }

    public void setBochkMessageBank(String bochkMessageBank) {
        this.bochkMessageBank = bochkMessageBank;
    }

    public String getBbcCodeWords() {
        return bbcCodeWords;
    }

    public void setBbcCodeWords(String bbcCodeWords) {
        this.bbcCodeWords = bbcCodeWords;
    }

    public String getBankRefID() {
        return bankRefID;
    }

    public void setBankRefID(String bankRefID) {
        this.bankRefID = bankRefID;
    }

    /**
     * A plain field, separate from bankSerialNo and bankBatchSeqID. Nothing here copies one into
     * another.
     */
    private String bankRefID;     //交易银行的交易流水
    private String reason;     //退票
    private String operator;

    public Boolean getToGround() {
        return toGround;
    }

    public void setToGround(Boolean toGround) {
        this.toGround = toGround;
    }

    private Boolean toGround;  //收款人接收地

    public String getIsoCurrencyCode() {
        return isoCurrencyCode;
    }

    public void setIsoCurrencyCode(String isoCurrencyCode) {
        this.isoCurrencyCode = isoCurrencyCode;
    }

    public String getIsoCurrencyName() {
        return isoCurrencyName;
    }

    public void setIsoCurrencyName(String isoCurrencyName) {
        this.isoCurrencyName = isoCurrencyName;
    }

    /**
     * Kept apart from currency and payCurrency. This class does not map between these codes.
     */
    private String isoCurrencyCode;
    private String isoCurrencyName;


    public String getClearingCode() {
        return clearingCode;
    }

    public void setClearingCode(String clearingCode) {
        this.clearingCode = clearingCode;
    }

    private String clearingCode;        //清算系统号

    /**
     * The unprefixed clearing fields are independent of the incomeBankLocalClearing… fields. No
     * method copies between the two sets.
     */
    private String clearingBranchCode; //清算行号

    public String getClearingBranchCode() {
        return clearingBranchCode;
    }

    public void setClearingBranchCode(String clearingBranchCode) {
        this.clearingBranchCode = clearingBranchCode;
    }


    public String getClearingBranchSubCode() {
        return clearingBranchSubCode;
    }

    public void setClearingBranchSubCode(String clearingBranchSubCode) {
        this.clearingBranchSubCode = clearingBranchSubCode;
    }

    private String clearingBranchSubCode;      //清算行子编号


    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    private String deliveryMethod;  //交付方式
    private String chequeType;
    private String paymentMethod;
    private String serviceLevel;
    private String transUp;   // 银行流水
    private String linkpayType;// 网联支付业务类型
    private String relativeId;
    private String linkpayDetailSeqId;

    public String getChequeType() {
        return chequeType;
    }

    public void setChequeType(String chequeType) {
        this.chequeType = chequeType;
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

    public String getTransUp() {
        return transUp;
    }

    public void setTransUp(String transUp) {
        this.transUp = transUp;
    }

    public String getLinkpayType() {
        return linkpayType;
    }

    public void setLinkpayType(String linkpayType) {
        this.linkpayType = linkpayType;
    }

    public String getRelativeId() {
        return relativeId;
    }

    public void setRelativeId(String relativeId) {
        this.relativeId = relativeId;
    }

    public String getLinkpayDetailSeqId() {
        return linkpayDetailSeqId;
    }

    public void setLinkpayDetailSeqId(String linkpayDetailSeqId) {
        this.linkpayDetailSeqId = linkpayDetailSeqId;
    }


    //-----------------常用方法---------开始
    public static String getBankMsgSplitor() {
        // Static, so code that reads getBankMsg output can split it on the same marker that
        // setBankMsg writes.
        return BANK_MSG_SPLITOR;
    }

    public String getIncomeBankLocalClearingCode() {
        return incomeBankLocalClearingCode;
    }

    public void setIncomeBankLocalClearingCode(String incomeBankLocalClearingCode) {
        this.incomeBankLocalClearingCode = incomeBankLocalClearingCode;
    }

    /**
     * A primitive boolean kept in the sys map as the text of String.valueOf, "true" or "false".
     * The field only caches the parsed result.
     */
    private boolean idempotency;//是否接入校验

    public boolean isIdempotency() {
        // Boolean.parseBoolean gives true only for "true" in any letter case. A missing entry,
        // null, or any other text reads as false.
        idempotency = Boolean.parseBoolean(this.getSys("idempotency"));
        return idempotency;
    }

    public void setIdempotency(boolean idempotency) {
        this.idempotency = idempotency;
        // Stores the flag as text, because the map holds strings. isIdempotency parses it back.
        this.setSys("idempotency", String.valueOf(idempotency));
    }

    /**
     * A biz-backed property under the key "kdFlagID", although the setter's parameter is named
     * kdSeqID.
     */
    private String kdFlagID;

    public void setKdFlagID(String kdSeqID) {
        this.kdFlagID = kdSeqID;
        // getKdFlagID reads this same key, so the value round-trips only through the map.
        this.setBiz("kdFlagID", kdSeqID);
    }


    public String getKdFlagID() {
        kdFlagID = this.getBiz("kdFlagID");
        return kdFlagID;
    }

    /**
     * reason and operator are plain fields with no map entry, even though they sit among the
     * map-backed accessors.
     */
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
    //---------------------常用方法---结束


    private String beneCountryCode;

    /**
     * The accessors from here to the agent bank fields use the sys map, each under its own
     * property name as key. The ones after them use the biz map.
     */
    public String getBeneCountryCode() {
        beneCountryCode = this.getSys("beneCountryCode");
        return beneCountryCode;
    }

    public void setBeneCountryCode(String beneCountryCode) {
        this.beneCountryCode = beneCountryCode;
        this.setSys("beneCountryCode", beneCountryCode);
    }

    private String beneFPSId;

    /**
     * Reads the sys entry "beneFPSId" and caches it in the field.
     */
    public String getBeneFPSId() {
        beneFPSId = this.getSys("beneFPSId");
        return beneFPSId;
    }

    public void setBeneFPSId(String beneFPSId) {
        this.beneFPSId = beneFPSId;
        this.setSys("beneFPSId", beneFPSId);
    }

    private String beneEmail;

    /**
     * Reads the sys entry "beneEmail". This is separate from the plain emails field, which is not
     * map-backed.
     */
    public String getBeneEmail() {
        beneEmail = this.getSys("beneEmail");
        return beneEmail;
    }

    public void setBeneEmail(String beneEmail) {
        this.beneEmail = beneEmail;
        this.setSys("beneEmail", beneEmail);
    }

    private boolean isNotify;

    /**
     * Parsed with Boolean.parseBoolean, so an absent entry reports false. setNotify writes "true"
     * or "false".
     */
    public boolean isNotify() {
        isNotify = Boolean.parseBoolean(this.getSys("isNotify"));
        return isNotify;
    }

    public void setNotify(boolean notify) {
        // The field is assigned without this., which works because the parameter is named notify,
        // not isNotify.
        isNotify = notify;
        this.setSys("isNotify", String.valueOf(notify));
    }

    private String paybillCreator;

    public String getPaybillCreator() {
        // Sys-backed under "paybillCreator". A value assigned only to the field is lost on this
        // read.
        paybillCreator = this.getSys("paybillCreator");
        return paybillCreator;
    }

    public void setPaybillCreator(String paybillCreator) {
        this.paybillCreator = paybillCreator;
        this.setSys("paybillCreator", paybillCreator);
    }

    private String paybillAuditor;


    public String getPaybillAuditor() {
        // Sys-backed under "paybillAuditor", following the same cache-and-reload rule.
        paybillAuditor = this.getSys("paybillAuditor");
        return paybillAuditor;
    }

    public void setPaybillAuditor(String paybillAuditor) {
        this.paybillAuditor = paybillAuditor;
        this.setSys("paybillAuditor", paybillAuditor);
    }

    private String applyName;

    public String getApplyName() {
        // Sys-backed under "applyName".
        applyName = this.getSys("applyName");
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
        this.setSys("applyName", applyName);
    }

    private String applyPhone;

    public String getApplyPhone() {
        // Sys-backed under "applyPhone".
        applyPhone = this.getSys("applyPhone");
        return applyPhone;
    }

    public void setApplyPhone(String applyPhone) {
        this.applyPhone = applyPhone;
        this.setSys("applyPhone", applyPhone);
    }

    //付款代理行-户名
    private String agentAccName;

    public String getAgentAccName() {
        // Sys-backed under "agentAccName", alongside agentAccNo, agentBankCnaps and agentBankName.
        agentAccName = this.getSys("agentAccName");
        return agentAccName;
    }

    public void setAgentAccName(String agentAccName) {
        this.agentAccName = agentAccName;
        this.setSys("agentAccName", agentAccName);
    }

    //付款代理行-银行行号
    private String agentBankCnaps;

    public String getAgentBankCnaps() {
        // Sys-backed under "agentBankCnaps".
        agentBankCnaps = this.getSys("agentBankCnaps");
        return agentBankCnaps;
    }

    public void setAgentBankCnaps(String agentBankCnaps) {
        this.agentBankCnaps = agentBankCnaps;
        this.setSys("agentBankCnaps", agentBankCnaps);
    }

    //付款代理行-银行名称
    private String agentBankName;

    public String getAgentBankName() {
        // Sys-backed under "agentBankName". The accessors after this one switch to the biz map.
        agentBankName = this.getSys("agentBankName");
        return agentBankName;
    }

    public void setAgentBankName(String agentBankName) {
        this.agentBankName = agentBankName;
        this.setSys("agentBankName", agentBankName);
    }

    //跨行转账-不同币种说明
    private boolean isDiffCurrency;

    public boolean isDiffCurrency() {
        // Stored in the biz map as "true"/"false" text. A missing or unrecognised entry reads as
        // false.
        isDiffCurrency = Boolean.parseBoolean(this.getBiz("isDiffCurrency"));
        return isDiffCurrency;
    }

    public void setDiffCurrency(boolean diffCurrency) {
        isDiffCurrency = diffCurrency;
        this.setBiz("isDiffCurrency", String.valueOf(isDiffCurrency));
    }

    //兑换币种
    private String exchangeCurrency;

    public String getExchangeCurrency() {
        // Biz-backed under "exchangeCurrency". It is independent of currency and payCurrency.
        exchangeCurrency = this.getBiz("exchangeCurrency");
        return exchangeCurrency;
    }

    public void setExchangeCurrency(String exchangeCurrency) {
        this.exchangeCurrency = exchangeCurrency;
        this.setBiz("exchangeCurrency", exchangeCurrency);
    }

    //非优惠汇款编号
    private String remitNo;

    public String getRemitNo() {
        // Biz-backed under "remitNo".
        remitNo = this.getBiz("remitNo");
        return remitNo;
    }

    public void setRemitNo(String remitNo) {
        this.remitNo = remitNo;
        this.setBiz("remitNo", remitNo);
    }


    //付款人费用信息
    private String payerFeeAmount;

    /**
     * Kept as a String in the biz map, unlike the BigDecimal amount fields. Any numeric parsing is
     * left to the caller.
     */
    public String getPayerFeeAmount() {
        payerFeeAmount = this.getBiz("payerFeeAmount");
        return payerFeeAmount;
    }

    public void setPayerFeeAmount(String payerFeeAmount) {
        this.payerFeeAmount = payerFeeAmount;
        this.setBiz("payerFeeAmount", payerFeeAmount);
    }

    //交易属性码
    private String payProperty;

    public String getPayProperty() {
        // Biz-backed under "payProperty".
        payProperty = this.getBiz("payProperty");
        return payProperty;
    }

    public void setPayProperty(String payProperty) {
        this.payProperty = payProperty;
        this.setBiz("payProperty", payProperty);
    }


    /**
     * A primitive boolean stored as text in the biz map under "isBondGoodsFlag"; an absent entry
     * reads as false.
     */
    private boolean isBondGoodsFlag;

    public boolean isBondGoodsFlag() {
        isBondGoodsFlag = Boolean.parseBoolean(this.getBiz("isBondGoodsFlag"));
        return isBondGoodsFlag;
    }

    public void setBondGoodsFlag(boolean bondGoodsFlag) {
        isBondGoodsFlag = bondGoodsFlag;
        this.setBiz("isBondGoodsFlag", String.valueOf(isBondGoodsFlag));
    }

    //贸易合同号
    private String contractNo;

    public String getContractNo() {
        // Biz-backed under "contractNo".
        contractNo = this.getBiz("contractNo");
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
        this.setBiz("contractNo", contractNo);
    }

    private String invoiceNo;

    public String getInvoiceNo() {
        // Biz-backed under "invoiceNo".
        invoiceNo = this.getBiz("invoiceNo");
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
        this.setBiz("invoiceNo", invoiceNo);
    }


    //付款性质
    private String payAttribute;

    public String getPayAttribute() {
        // Biz-backed under "payAttribute".
        payAttribute = this.getBiz("payAttribute");
        return payAttribute;
    }

    public void setPayAttribute(String payAttribute) {
        this.payAttribute = payAttribute;
        this.setBiz("payAttribute", payAttribute);
    }

    //业务种类
    private String businessTypeCode;

    public String getBusinessTypeCode() {
        // Biz-backed under "businessTypeCode", separate from the plain bizType and subBizType
        // fields.
        businessTypeCode = this.getBiz("businessTypeCode");
        return businessTypeCode;
    }

    public void setBusinessTypeCode(String businessTypeCode) {
        this.businessTypeCode = businessTypeCode;
        this.setBiz("businessTypeCode", businessTypeCode);
    }

    public String getTxCode() {
        // Reloads the field declared near the top of the class from the biz entry "txCode".
        txCode = this.getBiz("txCode");
        return txCode;
    }

    public void setTxCode(String txCode) {
        this.txCode = txCode;
        this.setBiz("txCode", txCode);
    }

    //社会信用代码/组织机构代码证
    public String getSocialCode() {
        // Reloads the socialCode field from the biz entry "socialCode", replacing whatever the
        // field held.
        socialCode = this.getBiz("socialCode");
        return socialCode;
    }

    public void setSocialCode(String socialCode) {
        this.socialCode = socialCode;
        this.setBiz("socialCode", socialCode);
    }

    //发送文件标识
    private String fileList;

    /**
     * A plain field. Unlike its map-backed neighbours, it is not copied into the biz map.
     */
    public String getFileList() {
        return fileList;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    private boolean bookPayFlag;  //预约付款标识

    public boolean isBookPayFlag() {
        // Parsed from the biz entry "bookPayFlag"; an absent entry reads as false. This flag does
        // not look at bookingTime.
        bookPayFlag = Boolean.parseBoolean(this.getBiz("bookPayFlag"));
        return bookPayFlag;
    }

    public void setBookPayFlag(boolean bookPayFlag) {
        this.bookPayFlag = bookPayFlag;
        this.setBiz("bookPayFlag", String.valueOf(bookPayFlag));
    }

    //交易附言
    private String txPostscript;

    public String getTxPostscript() {
        // Biz-backed under "txPostscript", separate from the plain transactionRemarks field.
        txPostscript = this.getBiz("txPostscript");
        return txPostscript;
    }

    public void setTxPostscript(String txPostscript) {
        this.txPostscript = txPostscript;
        this.setBiz("txPostscript", txPostscript);
    }

    //合同金额
    private String contractAmount;

    public String getContractAmount() {
        // A String in the biz map, not a BigDecimal. No format is checked here.
        contractAmount = this.getBiz("contractAmount");
        return contractAmount;
    }

    public void setContractAmount(String contractAmount) {
        this.contractAmount = contractAmount;
        this.setBiz("contractAmount", contractAmount);
    }

    //交易金额
    private String txAmount;

    public String getTxAmount() {
        // A String in the biz map, independent of the BigDecimal amount and actualAmount fields.
        txAmount = this.getBiz("txAmount");
        return txAmount;
    }

    public void setTxAmount(String txAmount) {
        this.txAmount = txAmount;
        this.setBiz("txAmount", txAmount);
    }

    //摘要
    private String abstractMsg;

    /**
     * A plain field with no biz entry, unlike the neighbouring txPostscript and declareFlag.
     */
    public String getAbstractMsg() {
        return abstractMsg;
    }

    public void setAbstractMsg(String abstractMsg) {
        this.abstractMsg = abstractMsg;
    }

    //是否申报起始口岸单标志
    private String declareFlag;

    public String getDeclareFlag() {
        // Biz-backed under "declareFlag" and kept as text.
        declareFlag = this.getBiz("declareFlag");
        return declareFlag;
    }

    public void setDeclareFlag(String declareFlag) {
        this.declareFlag = declareFlag;
        this.setBiz("declareFlag", declareFlag);
    }

    // 预留字段，与付款记录的 reversed1 ~ reversed4 列对应
    private String reversed1;
    private String reversed2;
    private String reversed3;
    private String reversed4;

    /**
     * The four reversed fields are plain, with no sys or biz entry and no validation.
     */
    public String getReversed1() {
        return reversed1;
    }

    public void setReversed1(String reversed1) {
        this.reversed1 = reversed1;
    }

    public String getReversed2() {
        return reversed2;
    }

    public void setReversed2(String reversed2) {
        this.reversed2 = reversed2;
    }

    public String getReversed3() {
        return reversed3;
    }

    public void setReversed3(String reversed3) {
        this.reversed3 = reversed3;
    }

    public String getReversed4() {
        return reversed4;
    }

    public void setReversed4(String reversed4) {
        this.reversed4 = reversed4;
    }
}
