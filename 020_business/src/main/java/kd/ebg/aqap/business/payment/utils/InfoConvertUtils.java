/*
 * Turns a linked-payment request (a parent account, one child account and a list of payee details)
 * into per-detail LinkPaymentInfo records. It then checks those records and builds PaymentInfo
 * records for each payment leg. Lastly it maps a PaymentInfo back into a PayDetail for the
 * response. convertLinkPayRequest splits and checks the request, and checkInvalidPayments collects
 * per-detail validation failures. The convert4Pay, convert4TransUp, convert4TransDown and
 * convert4NativeLinkPay methods each set the leg-specific fields and then hand off to
 * convert4Common for the shared ones. Accounts are resolved through the LinkPayTempCache, and
 * customer and request ids come from the current EBContext, so these methods need a populated
 * context on the calling thread.
 */
package kd.ebg.aqap.business.payment.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.ebg.aqap.business.payment.exception.IllegalPaymentResult;
import kd.ebg.aqap.business.payment.exception.InvalidPaymentResult;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayDetail;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequestBody;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ReUtil;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Only static helpers; the logger is the sole field, so the class keeps no per-call state between
 * methods.
 */
public class InfoConvertUtils {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(InfoConvertUtils.class);

    /**
     * Looks up the tenant-scoped LINK_PAY_CONFIG property for object BANK_BUSINESS and the given
     * bank version. The tenant comes from RequestContext, so the same bank version can resolve
     * differently per tenant. The returned key is what convert4TransUp and convert4TransDown
     * compare against ALLOCATION_AND_PAY to choose the sub business type.
     */
    public static String getLinkPayConfig(String bankVersion) {
        ObjectPropertyService objectPropertyService = (ObjectPropertyService) SpringContextUtil.getBean(ObjectPropertyService.class);
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setAttrKey("LINK_PAY_CONFIG");
        key.setCustomID(RequestContext.get().getTenantId());
        key.setObjectID(bankVersion);
        key.setObjectName("BANK_BUSINESS");
        String value = objectPropertyService.getPropertyValue(key);
        // Only a missing property (null) falls back to the common-pay key; a stored empty string
        // is returned as is and then matches neither branch in the transfer converters' allocation
        // test.
        if (value == null) {
            value = LinkPayConfig.COMMON_PAY.getKey();//defaultValue
        }
        return value;
    }

    /**
     * Builds the outward payment leg. The payer is the cached account for payerAcntNo, and the
     * payee is assembled from the request's payee fields rather than looked up. Unlike the
     * transfer and native legs, the total count comes from the request itself. convert4Common
     * reads payer fields without a null check, so payerAcntNo must be known to the cache.
     */
    public static PaymentInfo convert4Pay(LinkPaymentInfo linkPaymentInfo, String payerAcntNo) {

        PaymentInfo paymentInfo = new PaymentInfo();

        paymentInfo.setBizType("pay");
        paymentInfo.setSubBizType("pay");
        // True only when the payee type equals "individual" ignoring case; "INDIVIDUAL" gives
        // true, while "company", an empty value or null give false.
        paymentInfo.setIndividual("individual".equalsIgnoreCase(linkPaymentInfo.getPayeeType()));
        LinkPayTempCache linkPayTempCache = LinkPayCacheFactory.getInstance().getLinkPayTempCache();
        BankAcnt payer = linkPayTempCache.getBankAcnt(payerAcntNo);


        BankAcnt payee = new BankAcnt();
        payee.setBankAddress(linkPaymentInfo.getPayeeBankAddr());
        payee.setAccNo(linkPaymentInfo.getPayeeAccNo());
        payee.setAccName(linkPaymentInfo.getPayeeAccName());
        payee.setBankName(linkPaymentInfo.getPayeeBankName());

        payee.setCountry(linkPaymentInfo.getPayeeCountry());
        payee.setProvince(linkPaymentInfo.getPayeeProvince());
        payee.setCity(linkPaymentInfo.getPayeeCity());
        // toString is called on totalCount and amount before CheckUtil sees them, so both must be
        // non-null here; CheckUtil then validates the text form and returns the parsed value.
        int totalCount = CheckUtil.checkInt(linkPaymentInfo.getTotalCount().toString(), "totalCount");
        BigDecimal amount = CheckUtil.checkBigDecimal(linkPaymentInfo.getAmount().toString(), "amount");
        // The request's detail sequence id is passed through and kept as the linkpay detail id,
        // while convert4Common generates a fresh detail sequence for the PaymentInfo itself.
        convert4Common(paymentInfo, linkPaymentInfo, payer, payee, "linkPay_pay", linkPaymentInfo.getDetailSeqId(), amount, totalCount);
        return paymentInfo;
    }

    /**
     * Builds the parent-to-child or child-to-parent transfer leg; both accounts are resolved from
     * the cache and must exist there. It always counts as one company-to-company payment. Setting
     * useCn here means convert4Common does not demand a usage message from the request for this
     * leg. linkPayConfig must be non-null because equalsIgnoreCase is called on it.
     */
    public static PaymentInfo convert4TransUp(LinkPaymentInfo linkPaymentInfo, String payerAcntNo, String payeeAcntNo, String linkPayConfig) {

        PaymentInfo paymentInfo = new PaymentInfo();

        paymentInfo.setBizType("pay");
        // Example: a config equal to the ALLOCATION_AND_PAY key yields sub type
        // pay_for_capital_allocation with the capital up-transfer usage text. Any other value,
        // including the COMMON_PAY default from getLinkPayConfig, yields plain pay with the
        // business-payment text.
        if (linkPayConfig.equalsIgnoreCase(LinkPayConfig.ALLOCATION_AND_PAY.getKey())) {//资金调拨与对外支付
            paymentInfo.setSubBizType("pay_for_capital_allocation");
            paymentInfo.setUseCn(ResManager.loadKDString("资金上划", "InfoConvertUtils_0",
                    "ebg-aqap-business", new Object[0]));
        } else {
            paymentInfo.setSubBizType("pay");
            paymentInfo.setUseCn(ResManager.loadKDString("业务支付", "InfoConvertUtils_1",
                    "ebg-aqap-business", new Object[0]));
        }
        paymentInfo.setIndividual(Boolean.FALSE);

        LinkPayTempCache linkPayTempCache = LinkPayCacheFactory.getInstance().getLinkPayTempCache();
        BankAcnt payer = linkPayTempCache.getBankAcnt(payerAcntNo);
        BankAcnt payee = linkPayTempCache.getBankAcnt(payeeAcntNo);
        BigDecimal amount = CheckUtil.checkBigDecimal(linkPaymentInfo.getAmount().toString(), "amount");
        // The count is fixed at 1 because each transfer leg is a single payment, whatever
        // totalCount the batch carried.
        convert4Common(paymentInfo, linkPaymentInfo, payer, payee, "linkPay_transUp", linkPaymentInfo.getDetailSeqId(), amount, 1);
        return paymentInfo;
    }

    /**
     * Mirror of convert4TransUp for the opposite direction. It differs only in the allocation
     * usage text and in the linkpay type passed on, which changes the insert batch suffix to
     * _transDown.
     */
    public static PaymentInfo convert4TransDown(LinkPaymentInfo linkPaymentInfo, String payerAcntNo, String payeeAcntNo, String linkPayConfig) {

        PaymentInfo paymentInfo = new PaymentInfo();

        paymentInfo.setBizType("pay");
        if (linkPayConfig.equalsIgnoreCase(LinkPayConfig.ALLOCATION_AND_PAY.getKey())) {//资金调拨与对外支付
            paymentInfo.setSubBizType("pay_for_capital_allocation");
            paymentInfo.setUseCn(ResManager.loadKDString("资金下拨", "InfoConvertUtils_2",
                    "ebg-aqap-business", new Object[0]));
        } else {
            paymentInfo.setSubBizType("pay");
            paymentInfo.setUseCn(ResManager.loadKDString("业务支付", "InfoConvertUtils_1",
                    "ebg-aqap-business", new Object[0]));
        }
        paymentInfo.setIndividual(Boolean.FALSE);

        LinkPayTempCache linkPayTempCache = LinkPayCacheFactory.getInstance().getLinkPayTempCache();
        BankAcnt payer = linkPayTempCache.getBankAcnt(payerAcntNo);
        BankAcnt payee = linkPayTempCache.getBankAcnt(payeeAcntNo);
        BigDecimal amount = CheckUtil.checkBigDecimal(linkPaymentInfo.getAmount().toString(), "amount");
        convert4Common(paymentInfo, linkPaymentInfo, payer, payee, "linkPay_transDown", linkPaymentInfo.getDetailSeqId(), amount, 1);
        return paymentInfo;
    }

    /**
     * Builds a single payment made by the bank's own linked-payment feature. Child account 1 pays
     * the payee directly, and the parent account is recorded as the third-party account on the
     * payment. Both accounts must be present in the cache, otherwise a service exception naming
     * the missing account number is thrown before any PaymentInfo field is filled.
     */
    public static PaymentInfo convert4NativeLinkPay(LinkPaymentInfo linkPaymentInfo) {

        PaymentInfo paymentInfo = new PaymentInfo();

        String payerAcntNo = linkPaymentInfo.getChildAcnt1();
        paymentInfo.setBizType("pay");
        paymentInfo.setSubBizType("pay_for_linkpay");
        paymentInfo.setIndividual("individual".equalsIgnoreCase(linkPaymentInfo.getPayeeType()));
        //付款银行账户校验
        LinkPayTempCache linkPayTempCache = LinkPayCacheFactory.getInstance().getLinkPayTempCache();
        BankAcnt payer = linkPayTempCache.getBankAcnt(payerAcntNo);
        if (payer == null) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("联动支付的子账号[%s]不存在。",
                            "InfoConvertUtils_39", "ebg-aqap-business",
                            new Object[0]), payerAcntNo));
        }
        // The parent account is checked after the child account, so when both are missing only the
        // child account is reported.
        BankAcnt thirdAcnt = linkPayTempCache.getBankAcnt(linkPaymentInfo.getParentAcnt());
        if (thirdAcnt == null) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("联动支付的母账号[%s]不存在。",
                            "InfoConvertUtils_40", "ebg-aqap-business",
                            new Object[0]), linkPaymentInfo.getParentAcnt()));
        }
        BankAcnt payee = new BankAcnt();
        payee.setAccNo(linkPaymentInfo.getPayeeAccNo());
        payee.setBankAddress(linkPaymentInfo.getPayeeBankAddr());
        payee.setAccName(linkPaymentInfo.getPayeeAccName());
        payee.setBankName(linkPaymentInfo.getPayeeBankName());
        payee.setCountry(linkPaymentInfo.getPayeeCountry());
        payee.setProvince(linkPaymentInfo.getPayeeProvince());
        payee.setCity(linkPaymentInfo.getPayeeCity());
        // This matters because convert4Common copies payee.getCnaps() into incomeCnaps for every
        // linkpay type except linkPay_pay, so without it a native payment would carry no CNAPS
        // code.
        payee.setCnaps(linkPaymentInfo.getPayeeCnapsCode());//联行号
        //母账号作为第三方账户信息
        paymentInfo.setThirdAccDept(thirdAcnt.getAccDept());
        paymentInfo.setThirdAccName(thirdAcnt.getAccName());
        paymentInfo.setThirdAccNo(thirdAcnt.getAccNo());
        paymentInfo.setThirdAreaCode(thirdAcnt.getAreaCode());
        paymentInfo.setThirdBankAddress(thirdAcnt.getBankAddress());
        paymentInfo.setThirdBankName(thirdAcnt.getBankName());

        // One request detail maps to exactly one bank payment here, hence the count of 1 passed
        // below.
        BigDecimal amount = CheckUtil.checkBigDecimal(linkPaymentInfo.getAmount().toString(), "amount");//本地联动是一笔对应一笔支付。
        convert4Common(paymentInfo, linkPaymentInfo, payer, payee, "linkPay_native", linkPaymentInfo.getDetailSeqId(), amount, 1);
        return paymentInfo;

    }

    /**
     * Fills the fields shared by every leg onto a PaymentInfo the caller has already partly set.
     * These are the customer id, payer block, payee block, currency, batch data, fresh ids,
     * same-bank, same-city and urgent flags, CNAPS, usage, explanation, reserved fields and the
     * linkpay type. The required-field checks throw before the object is complete: batchSeqId,
     * detailBizNo and useCode always, and useMsg when no usage text was preset. payer and payee
     * must be non-null since their getters are called directly.
     */
    private static void convert4Common(PaymentInfo paymentInfo, LinkPaymentInfo linkPaymentInfo, BankAcnt payer, BankAcnt payee,
                                       String linkpayType, String detailSeqId, BigDecimal amount, int total) {

        EBContext context = EBContext.getContext();
        LinkPayTempCache linkPayTempCache = LinkPayCacheFactory.getInstance().getLinkPayTempCache(context);
        String currency = linkPaymentInfo.getCurrency();//币别。
        //批量流水通过校验转换。
        String batchSeqID = CheckUtil.checkStringNotNull(linkPaymentInfo.getBatchSeqId(), ResManager.loadKDString("'批次流水'(batchSeqID)。", "InfoConvertUtils_6",
                "ebg-aqap-business", new Object[0]), ResManager.loadKDString("支付明细", "InfoConvertUtils_7", "ebg-aqap-business",
                new Object[0]), -1);
        String feeType = linkPaymentInfo.getFeeType();//费用类型
        paymentInfo.setCustomID(context.getCustomID());
        // Each call draws a new request sequence, detail sequence and long id, so converting the
        // same detail twice gives two PaymentInfos with distinct ids but the same linkpay detail
        // id.
        paymentInfo.setRequestSeq(Sequence.genSequence());

        paymentInfo.setAccNo(payer.getAccNo());
        paymentInfo.setBankName(payer.getBankName());//银行名称
        paymentInfo.setAccName(payer.getAccName());//账户名称
        paymentInfo.setBankVersionID(payer.getBankVersionId());//银行版本号
        paymentInfo.setBankLoginID(payer.getBankLoginId());//银行登录号
        paymentInfo.setBankAddress(payer.getBankAddress());//银行地址
        paymentInfo.setAreaCode(payer.getAreaCode());//地区号
        paymentInfo.setAccDept(payer.getAccDept());//账户部门
        paymentInfo.setAccCountry(payer.getCountry());
        paymentInfo.setAccProvince(payer.getProvince());
        paymentInfo.setAccCity(payer.getCity());

        paymentInfo.setIncomeBankAddress(payee.getBankAddress());//收款地址
        paymentInfo.setIncomeAccNo(payee.getAccNo());//收款账号
        paymentInfo.setIncomeAccName(payee.getAccName());//收款户名
        paymentInfo.setIncomeBankName(payee.getBankName());//收款银行
        paymentInfo.setIncomeCountry(payee.getCountry());
        paymentInfo.setIncomeProvince(payee.getProvince());
        paymentInfo.setIncomeCity(payee.getCity());
        paymentInfo.setIncomeAccDept(payee.getAccDept());//收款部门
        paymentInfo.setIncomeAreaCode(payee.getAreaCode());//地区号
        paymentInfo.setIncomeSwiftCode(payee.getSwiftCode());//swift

        paymentInfo.setCurrency(currency);
        // payCurrency is the bank-specific code the cache maps the request currency to, while
        // currency and isoCurrencyCode both keep the raw request value.
        paymentInfo.setPayCurrency(linkPayTempCache.getBankCurrency(currency));
        paymentInfo.setIsoCurrencyCode(currency);//币别ISO
        paymentInfo.setBatchSeqID(batchSeqID);//批次流水
        // The count comes from the caller (the request count for the pay leg, 1 for the others).
        // The total amount is always read from the LinkPaymentInfo, not from the amount argument.
        paymentInfo.setTotalCount(total);
        BigDecimal totalAmount = CheckUtil.checkBigDecimal(linkPaymentInfo.getTotalAmount().toString(), "totalAmount");//总金额
        paymentInfo.setTotalAmount(totalAmount);
        paymentInfo.setAmount(amount);
        paymentInfo.setFeeType(feeType);//费用类型
        // Removing the linkPay prefix leaves a leg suffix. For example, request sequence R1 with
        // type linkPay_transDown gives R1_transDown, so rows from one request and one leg share a
        // batch while different legs stay apart.
        paymentInfo.setInsertBatchSeq(context.getRequestSeqID() + linkpayType.replace("linkPay", "")); // 保证同一个请求锁入的数据在同一个批次下.
        paymentInfo.setId(String.valueOf(ID.genLongId()));

        String detailBizNo = CheckUtil.checkStringNotNull(linkPaymentInfo.getDetailBizNo(),
                ResManager.loadKDString("'业务参考流水'(detailBizNo)。", "InfoConvertUtils_8",
                        "ebg-aqap-business", new Object[0]), ResManager.loadKDString("支付明细", "InfoConvertUtils_7", "ebg-aqap-business",
                        new Object[0]), -1);

        paymentInfo.setDetailSeqID(Sequence.gen18Sequence());
        paymentInfo.setLinkpayDetailSeqId(detailSeqId);
        paymentInfo.setDetailBizNo(detailBizNo);
        // The flags below are derived only after the payer and payee fields they read have been
        // set above. Same-bank uses the cache's check rather than the static isSameBank of this
        // class.
        paymentInfo.setSameBank(
                linkPayTempCache.isSameBank(paymentInfo.getBankVersionID(), paymentInfo.getBankName(), paymentInfo.getIncomeBankName()));
        paymentInfo.setSameCity(isSameCity(paymentInfo));
        paymentInfo.setUrgent(paymentInfo.is2Urgent());


        // For the outward pay leg, the request's CNAPS code fills incomeCnaps when it is not
        // already set, and a cross-bank payment with no CNAPS is only logged, not rejected. For
        // transfer legs the value comes from the cached payee account, and for native payments
        // from the request, through the payee object.
        if ("linkPay_pay".equalsIgnoreCase(linkpayType)) {
            if (paymentInfo.getIncomeCnaps() == null) {
                paymentInfo.setIncomeCnaps(linkPaymentInfo.getPayeeCnapsCode());
            }
            if (!paymentInfo.is2SameBank()) {
                payee.setCnaps(linkPaymentInfo.getPayeeCnapsCode());
                if (StringUtils.isEmpty(linkPaymentInfo.getPayeeCnapsCode())) {
                    logger.info("跨行对外支付，联行号为空");
                }
            }
        } else {
            paymentInfo.setIncomeCnaps(payee.getCnaps());
        }


        // A missing force flag is treated as false, so only an explicit true forces manual
        // handling.
        Boolean forceManual = linkPaymentInfo.getForceManual();
        if (forceManual == null) {
            forceManual = Boolean.FALSE;
        }
        paymentInfo.setForce(forceManual);
        // Transfer legs preset useCn, so only the pay and native legs reach this branch and must
        // carry a usage message.
        if (StringUtils.isEmpty(paymentInfo.getUseCn())) {
            paymentInfo.setUseCn(CheckUtil.checkStringNotNull(linkPaymentInfo.getUseMsg(),
                    ResManager.loadKDString("用途描述", "InfoConvertUtils_9", "ebg-aqap-business",
                            new Object[0]), ResManager.loadKDString("支付明细", "InfoConvertUtils_7", "ebg-aqap-business",
                            new Object[0]), -1));//用途描述
        }
        String useCode = CheckUtil.checkStringNotNull(linkPaymentInfo.getUseCode(),
                ResManager.loadKDString("用途编号", "InfoConvertUtils_10", "ebg-aqap-business",
                        new Object[0]), ResManager.loadKDString("支付明细", "InfoConvertUtils_7", "ebg-aqap-business",
                        new Object[0]), -1);//用途编号
        paymentInfo.setUseCode(useCode);

        // When the business property is on, the payment summary becomes mandatory and a missing
        // one aborts the conversion; otherwise a missing summary is passed through
        // formatStringMaybeNull.
        if(BusinessPropertyConfig.isPaymentIsSameInTimeLimited()) {
            paymentInfo.setExplanation(CheckUtil.checkStringNotNull(linkPaymentInfo.getDescMsg(),
                    ResManager.loadKDString("付款摘要(descMsg)", "InfoConvertUtils_11",
                            "ebg-aqap-business", new Object[0]), ResManager.loadKDString("支付明细", "InfoConvertUtils_7",
                            "ebg-aqap-business", new Object[0]), -1));//付款摘要描述
        }else{
            paymentInfo.setExplanation(CheckUtil.formatStringMaybeNull(linkPaymentInfo.getDescMsg()));
        }

        paymentInfo.setAbstractMsg(linkPaymentInfo.getAbstractMsg());//摘要
        String verifyField = linkPaymentInfo.getVerifyField();

        paymentInfo.setBookingTime(linkPaymentInfo.getBookingDate());
        paymentInfo.setVerifyField(verifyField);

        // Only reserved 1 to 4 are carried onto the PaymentInfo's reversed fields.
        paymentInfo.setReversed1(linkPaymentInfo.getReserved1());
        paymentInfo.setReversed2(linkPaymentInfo.getReserved2());
        paymentInfo.setReversed3(linkPaymentInfo.getReserved3());
        paymentInfo.setReversed4(linkPaymentInfo.getReserved4());
        paymentInfo.setLinkpayType(linkpayType);
    }

    /**
     * 判断是否为同行支付
     */
    public static boolean isSameBank(String payerBankVersionId, String payerBankName, String incomeBankName) {
        if (payerBankName.equalsIgnoreCase(incomeBankName) || incomeBankName.contains(payerBankName)) {
            return true;
        }
        // 付款方的银行关键字
        List<String> keyWords = BankKeyWordsService.getInstance().getKeyWords(payerBankVersionId);
        for (String keyWord : keyWords) {
            if (incomeBankName.contains(keyWord) || keyWord.contains(incomeBankName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the two bank addresses after stripping the localized city and county suffix texts,
     * returning false when either is empty. For example, payer 杭州市 (three characters) becomes 杭州.
     * A payee address of 杭州 has only two characters, so it is left unchanged, and the containment
     * test then returns true. Stripping happens only above two characters, so a short address is
     * never emptied to nothing.
     */
    public static boolean isSameCity(PaymentInfo info) {
        String payAddr = info.getBankAddress();
        String incomeAddr = info.getIncomeBankAddress();
        if (StringUtils.isEmpty(payAddr)) {
            return false;
        }
        if (StringUtils.isEmpty(incomeAddr)) {
            return false;
        }
        if (payAddr.length() > 2) {
            payAddr = payAddr.replace(ResManager.loadKDString("市", "InfoConvertUtils_12",
                    "ebg-aqap-business", new Object[0]), "").replace(ResManager.loadKDString("县", "InfoConvertUtils_13",
                    "ebg-aqap-business", new Object[0]), "");

        }
        if (incomeAddr.length() > 2) {
            incomeAddr = incomeAddr.replace(ResManager.loadKDString("市", "InfoConvertUtils_12",
                    "ebg-aqap-business", new Object[0]), "").replace(ResManager.loadKDString("县", "InfoConvertUtils_13",
                    "ebg-aqap-business", new Object[0]), "");

        }

        return payAddr.contains(incomeAddr) || incomeAddr.contains(payAddr);
    }

    /**
     * Validates a linked-payment request and expands it into one LinkPaymentInfo per detail.
     * Batch-level fields are set once on a template, which is then copied into each detail record
     * before its own fields are set. Amounts are summed while looping, and the batch total must
     * equal that sum or the whole request is rejected. Every returned record starts in EB
     * processing status.
     */
    public static List<LinkPaymentInfo> convertLinkPayRequest(LinkPayRequest linkPayRequest) {

        logger.info("付款请求转换为付款对象");
        EBContext context = EBContext.getContext();
        EBHeader header = linkPayRequest.getHeader();
        String bizType = header.getBizType();//业务类型
        String subBizType = header.getSubBizType();
        String currency = header.getCurrency();//币别

        LinkPayRequestBody body = linkPayRequest.getBody();
        // Only the body is null-checked; the header is dereferenced above without a check.
        if (body == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("LinkPayRequestBody不能为空。",
                    "InfoConvertUtils_14", "ebg-aqap-business", new Object[0]));
        }
        List<LinkPayDetail> details = body.getDetails();

        //核对实际笔数与总笔数
        int totalCount = CheckUtil.checkInt(body.getTotalCount(),
                ResManager.loadKDString("批量数(totalCount)", "InfoConvertUtils_15", "ebg-aqap-business",
                        new Object[0]));
        // Example: totalCount "3" with two detail entries is rejected before any record is built.
        if (totalCount != details.size()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("批量数(totalCount)与实际详细付款信息(details)对象数量不一致。",
                    "InfoConvertUtils_16", "ebg-aqap-business", new Object[0]));
        }

        LinkPaymentInfo linkPaymentInfo = new LinkPaymentInfo();
        linkPaymentInfo.setBizType(bizType);
        linkPaymentInfo.setSubBizType(subBizType);
        linkPaymentInfo.setCurrency(currency);
        linkPaymentInfo.setCustomId(context.getCustomID());
        linkPaymentInfo.setBatchSeqId(body.getBatchSeqID());//批次流水

        // The raw request sequence is stored here, and convert4Common later appends the leg suffix
        // when it builds PaymentInfo records.
        linkPaymentInfo.setInsertBatchSeq(context.getRequestSeqID());// 保证同一个请求锁入的数据在同一个批次下.
        linkPaymentInfo.setParentAcnt(
                CheckUtil.checkStringNotNull(body.getParentAcnt(), ResManager.loadKDString("母账号(parentAcnt)", "InfoConvertUtils_17", "ebg-aqap-business",
                        new Object[0]), "body", -1));
        linkPaymentInfo
                .setChildAcnt1(CheckUtil.checkStringNotNull(body.getChildAcnt1(), ResManager.loadKDString("子账号1(childAcnt1)", "InfoConvertUtils_18", "ebg-aqap-business",
                        new Object[0]), "body", -1));

        // Top-level extData takes precedence, and the body's extData is read only when the
        // top-level one is empty. Without an idempotency key the flag stays false. For example,
        // {"idempotency":true} gives true.
        boolean idempotency = false;//是否幂等 动账的接口默认不可以发起重复请求动账
        if (StringUtils.isNotEmpty(linkPayRequest.getExtData())) {
            //上层可能带这个标记
            JSONObject jsonObject = JSONObject.parseObject(linkPayRequest.getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        } else if (StringUtils.isNotEmpty(linkPayRequest.getBody().getExtData())){
            JSONObject jsonObject = JSONObject.parseObject(linkPayRequest.getBody().getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        }
        linkPaymentInfo.setIdempotency(idempotency);

        //联动支付业务目前不支持多级子账户，核对多级子账户联动业务
        if (StringUtils.isNotEmpty(body.getChildAcnt2()) || StringUtils.isNotEmpty(body.getChildAcnt3())
                || StringUtils.isNotEmpty(body.getChildAcnt4()) || StringUtils.isNotEmpty(body.getChildAcnt5())) {
            logger.info("联动支付不支持多级子账户，当前多级子账户为：" + "ChildAcnt2：" + body.getChildAcnt2() + "ChildAcnt3：" + body.getChildAcnt3()
                    + "ChildAcnt4：" + body.getChildAcnt4() + "ChildAcnt5：" + body.getChildAcnt5());
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("联动支付业务目前不支持多级子账户联动业务，只支持一级子账户联动业务。",
                    "InfoConvertUtils_19", "ebg-aqap-business", new Object[0]));
        }
        // checkArgument throws IllegalArgumentException carrying the given message when an account
        // number contains a space.
        Preconditions.checkArgument(CheckUtil.isNotContainSpace(body.getParentAcnt()),
                ResManager
                        .loadKDString("母账号(parentAcnt)包含空格,请检查",
                                "InfoConvertUtils_20", "ebg-aqap-business", new Object[0]));
        Preconditions.checkArgument(CheckUtil.isNotContainSpace(body.getChildAcnt1()),
                ResManager
                        .loadKDString("子账号1(childAcnt1)包含空格,请检查",
                                "InfoConvertUtils_21", "ebg-aqap-business", new Object[0]));

        linkPaymentInfo.setFeeType(CheckUtil.checkStringNotNull(body.getFeeType(),
                ResManager.loadKDString("付费类型(feeType)", "InfoConvertUtils_22",
                        "ebg-aqap-business", new Object[0]), "body", -1));//费用类型

        //金额相关

        BigDecimal totalAmount = CheckUtil.checkBigDecimal(body.getTotalAmount(),
                ResManager.loadKDString("总金额(totalAmount)", "InfoConvertUtils_23",
                        "ebg-aqap-business", new Object[0]));
        linkPaymentInfo.setTotalAmount(totalAmount);
        linkPaymentInfo.setTotalCount(totalCount);
        linkPaymentInfo.setBatchBizNo(body.getBatchBizNo());
        //详细点数据校验
        if (CollectionUtil.isEmpty(details)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("详细支付信息details为空",
                    "InfoConvertUtils_24", "ebg-aqap-business", new Object[0]));
        }
        List<LinkPaymentInfo> linkPaymentInfos = new ArrayList<>(details.size());

        BigDecimal totalAmountByCalculate = new BigDecimal("0");
        for (LinkPayDetail linkPayDetail : details) {
            LinkPaymentInfo detailLinkPaymentInfo = new LinkPaymentInfo();
            // Each detail starts from the batch-level template, so batch fields such as currency,
            // batch sequence, accounts and idempotency reach every record before the detail fields
            // are written over it.
            FieldUtils.fieldsCopy(linkPaymentInfo, detailLinkPaymentInfo);
            //明细数据校验，这边全部赋值，在校验非法数据的时候再校验
            detailLinkPaymentInfo.setDetailSeqId(linkPayDetail.getDetailSeqID());//明细流水
            detailLinkPaymentInfo.setDetailBizNo(linkPayDetail.getDetailBizNo());//业务参考号，即外联号

            detailLinkPaymentInfo.setPayeeBankAddr(linkPayDetail.getIncomeBankAddress());//收款人开户行地址
            detailLinkPaymentInfo.setPayeeAccNo(linkPayDetail.getIncomeAccNo());//收款人账号
            detailLinkPaymentInfo.setPayeeAccName(linkPayDetail.getIncomeAccName());//收款人户名
            detailLinkPaymentInfo.setPayeeBankName(linkPayDetail.getIncomeBankName());//收款人开户银行

            detailLinkPaymentInfo.setPayeeCountry(linkPayDetail.getIncomeCountry());//国家
            detailLinkPaymentInfo.setPayeeProvince(linkPayDetail.getIncomeProvince());//省份
            detailLinkPaymentInfo.setPayeeCity(linkPayDetail.getIncomeCity());//城市

            detailLinkPaymentInfo.setPayeeType(linkPayDetail.getIncomeType());//个人公司标识

            // A missing amount counts as zero in the sum. Otherwise the text is truncated to two
            // decimals with ROUND_DOWN, so "10.129" becomes 10.12 and "5" becomes 5.00, and the
            // truncated value is what both the record and the total check use.
            BigDecimal amount;
            if (linkPayDetail.getAmount() == null) {
                amount = new BigDecimal("0");//不可能为空，但是这里就是不合法了
            } else {
                amount = new BigDecimal(linkPayDetail.getAmount()).setScale(2, BigDecimal.ROUND_DOWN);
            }
            totalAmountByCalculate = totalAmountByCalculate.add(amount);

            detailLinkPaymentInfo.setAmount(amount);
            detailLinkPaymentInfo.setUrgent(linkPayDetail.isUrgent());//是否加急
            detailLinkPaymentInfo.setPayeeCnapsCode(linkPayDetail.getIncomeCnapsCode());
            detailLinkPaymentInfo.setForceManual(linkPayDetail.isForce());


            detailLinkPaymentInfo.setUseCode(linkPayDetail.getUseCode());//用途编号
            detailLinkPaymentInfo.setUseMsg(linkPayDetail.getUseCN());//用途描述

            detailLinkPaymentInfo.setDescMsg(linkPayDetail.getExplanation());//付款摘要。
            detailLinkPaymentInfo.setAbstractMsg(linkPayDetail.getAbstractMsg());//收款摘要

            detailLinkPaymentInfo.setPayeeAreaCode(linkPayDetail.getIncomeAreaCode());
            detailLinkPaymentInfo.setPayeeSwiftCode(linkPayDetail.getIncomeSwiftCode());
            detailLinkPaymentInfo.setMobile(linkPayDetail.getMobile());
            detailLinkPaymentInfo.setEmail(linkPayDetail.getEmail());
            detailLinkPaymentInfo.setVerifyField(linkPayDetail.getVerifyField());
            detailLinkPaymentInfo.setReserved1(linkPayDetail.getReserved1());
            detailLinkPaymentInfo.setReserved2(linkPayDetail.getReserved2());
            detailLinkPaymentInfo.setReserved3(linkPayDetail.getReserved3());
            // An empty booking time means now. An 8-character date gets 000000 appended, which is
            // midnight. Any other text must match yyyyMMddHHmmss, or parse throws
            // DateTimeParseException and the whole conversion fails.
            if (StringUtils.isEmpty(linkPayDetail.getBookingTime())) {
                detailLinkPaymentInfo.setBookingDate(LocalDateTime.now());
            } else {
                String time = linkPayDetail.getBookingTime();
                if (linkPayDetail.getBookingTime().length() == 8) {
                    time = time + "000000";
                }
                detailLinkPaymentInfo.setBookingDate(
                        LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            }

            //预留字段
            String[] reserveds = linkPayDetail.getReserveds();
            if (reserveds != null) {
                if (reserveds.length >= 1) {
                    detailLinkPaymentInfo.setReserved4(reserveds[0]);
                }
                if (reserveds.length >= 2) {
                    detailLinkPaymentInfo.setReserved5(reserveds[1]);
                }
                if (reserveds.length > 2) {
                    for (int j = 2; j < reserveds.length; j++) {
                        logger.info(reserveds[j]);
                    }
                }
            }

            // Every record is marked as processing with the accepted message before any bank call
            // is made.
            detailLinkPaymentInfo.setEbStatus(EbStatus.EB_PROCESSING.getName());
            detailLinkPaymentInfo.setEbStatusMsg(LinkPayUtils.LINKPAY_STATUS_ACCEPTED);
            linkPaymentInfos.add(detailLinkPaymentInfo);
        }
        //总金额校验
        if (totalAmount.compareTo(totalAmountByCalculate) != 0) {
            logger.info("总金额:{}与每笔金额之和:{}不相等", totalAmount, totalAmountByCalculate);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("校验异常:总金额不等于每笔金额之和。",
                    "InfoConvertUtils_36", "ebg-aqap-business", new Object[0]));
        }
        logger.info("转换校验完成");
        return linkPaymentInfos;
    }

    /**
     * Validates each detail on its own. Any Throwable is caught per detail and its message is
     * recorded against the detail sequence id, so one bad detail does not stop the others from
     * being checked. Checks within a detail stop at the first failure, so each detail records at
     * most one reason. After the loop, a batch that must roll back aborts with all reasons;
     * otherwise the reasons are handed to paymentResult for the caller to act on.
     */
    public static void checkInvalidPayments(List<LinkPaymentInfo> linkPaymentInfos, InvalidPaymentResult paymentResult) {
        IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();
        for (LinkPaymentInfo linkPaymentInfo : linkPaymentInfos) {
            try {
                // Length limits run before the presence checks: the summary is capped at 800 and
                // payee name, bank name and bank address at 255.
                CheckUtil.checkLength("explanation", linkPaymentInfo.getDescMsg(), 800);//联动支付里取摘要字段
                CheckUtil.checkLength("incomeAccName", linkPaymentInfo.getPayeeAccName(), 255);
                CheckUtil.checkLength("incomeBankName", linkPaymentInfo.getPayeeBankName(), 255);
                CheckUtil.checkLength("incomeBankAddress", linkPaymentInfo.getPayeeBankAddr(), 255);
                CheckUtil.checkStringNotNull(linkPaymentInfo.getDetailSeqId(), ResManager.loadKDString("明细流水(detailSeqID)", "InfoConvertUtils_25",
                        "ebg-aqap-business", new Object[0]), "body", -1);//明细流水
                CheckUtil.checkStringNotNull(linkPaymentInfo.getDetailBizNo(), ResManager.loadKDString("业务参考流水(detailBizNo)", "InfoConvertUtils_26",
                        "ebg-aqap-business", new Object[0]), "body", -1);//业务参考号，即外联号
                CheckUtil.formatStringMaybeNull(linkPaymentInfo.getPayeeBankAddr());
                CheckUtil.checkStringNotNull(linkPaymentInfo.getPayeeAccNo(), ResManager.loadKDString("收款账号(IncomeAccNo)", "InfoConvertUtils_27",
                        "ebg-aqap-business", new Object[0]), "body", -1);//收款人账号
                CheckUtil.checkStringNotNull(linkPaymentInfo.getPayeeAccName(), ResManager.loadKDString("收款人名称(IncomeAccName)", "InfoConvertUtils_28",
                        "ebg-aqap-business", new Object[0]), "body", -1);//收款人户名
                Preconditions.checkArgument(CheckUtil.isNotContainSpace(linkPaymentInfo.getPayeeAccNo()),
                        ResManager
                                .loadKDString("收款账号包含空格,请检查",
                                        "InfoConvertUtils_29", "ebg-aqap-business", new Object[0]));
                Preconditions.checkArgument(CheckUtil.isNotContainSpace(linkPaymentInfo.getPayeeAccName()),
                        ResManager
                                .loadKDString("收款户名包含空格,请检查",
                                        "InfoConvertUtils_30", "ebg-aqap-business", new Object[0]));
                CheckUtil.checkStringNotNull(linkPaymentInfo.getPayeeBankName(), ResManager.loadKDString("收款银行(IncomeBankName)", "InfoConvertUtils_31",
                        "ebg-aqap-business", new Object[0]), "body", -1);//收款人开户行
                CheckUtil.formatStringMaybeNull(linkPaymentInfo.getPayeeCountry());//国家
                CheckUtil.formatStringMaybeNull(linkPaymentInfo.getPayeeProvince());//省份
                CheckUtil.formatStringMaybeNull(linkPaymentInfo.getPayeeCity());//城市

                CheckUtil.checkStringNotNull(linkPaymentInfo.getPayeeType(), ResManager.loadKDString("收款人类型(公司/个人标志)(IncomeType)", "InfoConvertUtils_32",
                        "ebg-aqap-business", new Object[0]), "body", -1);//公司／个人标志
                // Amount is never null for records from convertLinkPayRequest, which substitutes
                // zero, so the text passed here is a number.
                CheckUtil.checkBigDecimal(String.valueOf(linkPaymentInfo.getAmount()),
                        ResManager.loadKDString("支付金额(amount)", "InfoConvertUtils_33",
                                "ebg-aqap-business", new Object[0]));

                CheckUtil.checkStringNotNull(linkPaymentInfo.getUseCode(), ResManager.loadKDString("用途编号(userCode)", "InfoConvertUtils_34",
                        "ebg-aqap-business", new Object[0]), "body", -1);//用途编号
                CheckUtil.checkStringNotNull(linkPaymentInfo.getUseMsg(), ResManager.loadKDString("用途描述(useCN)", "InfoConvertUtils_35",
                        "ebg-aqap-business", new Object[0]), "body", -1);//用途描述
                CheckUtil.formatStringMaybeNull(linkPaymentInfo.getDescMsg());//支付摘要描述

                //收款方联行号格式校验
                if (!StringUtils.isEmpty(linkPaymentInfo.getPayeeCnapsCode())) {
                    Preconditions.checkArgument(ReUtil.isMatch("^\\d{1,12}$", linkPaymentInfo.getPayeeCnapsCode()),
                            ResManager
                                    .loadKDString("收款方联行号格式不正确,只能为不大于12位的纯数字",
                                            "InfoConvertUtils_41", "ebg-aqap-business", new Object[0]));
                }
            } catch (Throwable e) {
                //针对每条支付明细，收集它的非法的原因
                illegalPaymentResult.addIllegalPayment(linkPaymentInfo.getDetailSeqId(), e.getMessage());//异常message
            }
        }
        // A failing detail in a batch marked for rollback fails the whole batch; otherwise valid
        // details go ahead and the illegal ones are reported.
        if (illegalPaymentResult.isHasIllegal() && paymentResult.isBatchRollBack()) {
            throw EBExceiptionUtil.preCheckException(illegalPaymentResult.toString());
        }
        paymentResult.addIllegalPaymentResult(illegalPaymentResult);
    }

    /**
     * Maps a stored PaymentInfo into the PayDetail returned to the caller. The payee type is
     * rebuilt from the individual flag, the EB sequence id is the PaymentInfo id, and the internal
     * payment state is converted to its EB status name. The verify field is always returned empty.
     */
    public static PayDetail converPaymentInfo2PaymentDetail(PaymentInfo paymentInfo) {
        PayDetail detail = new PayDetail();
        detail.setDetailSeqID(paymentInfo.getDetailSeqId());
        detail.setDetailBizNo(paymentInfo.getDetailBizNo());
        detail.setIncomeAccNo(paymentInfo.getIncomeAccNo());
        detail.setIncomeAccName(paymentInfo.getIncomeAccName());
        detail.setIncomeType(paymentInfo.is2Individual() ? "individual" : "company");

        detail.setIncomeBankName(paymentInfo.getIncomeBankName());
        detail.setIncomeBankAddress(paymentInfo.getIncomeBankAddress());
        detail.setIncomeCountry(paymentInfo.getIncomeCountry());
        detail.setIncomeProvince(paymentInfo.getIncomeProvince());
        detail.setIncomeCity(paymentInfo.getIncomeCity());
        detail.setIncomeAreaCode(paymentInfo.getIncomeAreaCode());

        detail.setIncomeCnapsCode(paymentInfo.getIncomeCnaps());
        detail.setIncomeSwiftCode(paymentInfo.getIncomeSwiftCode());
        detail.setAmount(paymentInfo.getAmount().toString());
        detail.setUrgent(paymentInfo.getUrgent());
        detail.setForce(paymentInfo.getForce());

        detail.setUseCN(paymentInfo.getUseCn());
        detail.setExplanation(paymentInfo.getExplanation());
        detail.setAbstractMsg(paymentInfo.getAbstractMsg());
        detail.setVerifyField("");
        detail.setEbSeqId(paymentInfo.getId());
        //获取银企状态
        String state = EbStatus.convertBankState2EBG(PaymentState.getEnumById(paymentInfo.getStatus())).getName();
        detail.setEbStatus(state);
        // A successful payment or one without an error message reports only the titled status
        // message. Otherwise the error is appended after a comma, for example title,done,timeout
        // for status message done and error timeout.
        if (StringUtils.isEmpty(paymentInfo.getErrorMsg()) || paymentInfo.getStatus() == PaymentState.SUCCESS.getId()) {
            detail.setEbStatusMsg(
                    addTitle(
                            ResManager.loadKDString("银企返回",
                                    "InfoConvertUtils_37", "ebg-aqap-business", new Object[0]),
                            paymentInfo.getStatusMsg()));
        } else {
            detail.setEbStatusMsg(
                    addTitle(
                            ResManager.loadKDString("银企返回",
                                    "InfoConvertUtils_37", "ebg-aqap-business", new Object[0]),
                            paymentInfo.getStatusMsg()) + "," + paymentInfo.getErrorMsg());
        }

        //优先使用系统字段里的银行批次号
        if (!StringUtils
                .isEmpty(PaymentInfoSysFiled.get(paymentInfo, PaymentInfoSysFieldConstants.BANK_BATCH_SEQ_ID))) {
            detail.setBankBatchSeqId(
                    PaymentInfoSysFiled.get(paymentInfo, PaymentInfoSysFieldConstants.BANK_BATCH_SEQ_ID));
        } else {
            detail.setBankBatchSeqId(paymentInfo.getBankBatchSeqId());
        }

        detail.setBankDetailSeqId(paymentInfo.getBankDetailSeqId());
        detail.setBankStatus(paymentInfo.getBankStatus());
        detail.setBankMsg(
                addTitle(
                        ResManager.loadKDString("银行返回",
                                "InfoConvertUtils_38", "ebg-aqap-business", new Object[0]),
                        paymentInfo.getBankMsg()));
        detail.setAmount(paymentInfo.getAmount().toString());
        return detail;
    }

    /**
     * An empty or null content is returned unchanged with no title, so an absent message stays
     * absent; otherwise the result is the title, a comma and the content.
     */
    private static String addTitle(String title, String content) {
        if (StringUtils.isEmpty(content)) {
            return content;
        } else {
            return title + "," + content;
        }
    }

}
