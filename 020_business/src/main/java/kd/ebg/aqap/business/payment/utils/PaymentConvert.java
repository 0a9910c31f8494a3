/*
 * Turns an incoming payment request into one PaymentInfo record per detail line, and turns such
 * records back into response bodies. convertPay reads the header and body and copies each detail's
 * fields plus the current bank account from EBContext into a record. It then sets the same-bank
 * and same-city flags through isSameBank and isSameCity. It checks the declared count, the
 * declared total and the salary switch. Both convertToResponse variants go through convert2Body,
 * which copies each record back into a PayDetail and builds its status text with getEbStatusMsg.
 * convertPay needs EBContext.getContext() to already hold the bank account and bank version ID.
 */
package kd.ebg.aqap.business.payment.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.pay.PayBody;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayResponse;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.ObjectPropertyOpService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PaymentConvert {

    /**
     * One static logger shared by all the static methods below.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentConvert.class);

    /**
     * Returns the records in the same order as the request's details. It throws before building
     * anything when the detail count differs from totalCount, and after the loop when payroll is
     * not enabled or when the summed amounts differ from the declared total.
     */
    public static List<PaymentInfo> convertPay(PayRequest payRequest) {
        logger.info("付款请求转换为付款对象");
        PayBody body = payRequest.getBody();

        String bizType = payRequest.getHeader().getBizType();
        String subBizType = payRequest.getHeader().getSubBizType();
        String customID = payRequest.getHeader().getCustomId();

        String currency = payRequest.getHeader().getCurrency();

        int totalCount = body.getTotalCount();
        // Parsed once before the loop so it can be stored on every record and compared with the
        // summed detail amounts at the end.
        BigDecimal totalAmount = CheckUtil.checkBigDecimal(body.getTotalAmount(),
                ResManager.loadKDString("请求里的付款总金额。", "PaymentConvert_0", "ebg-aqap-business", new Object[0]));
        String batchSeqID = body.getBatchSeqID();
        List<PayDetail> payDetails = body.getDetails();

        EBContext context = EBContext.getContext();
        BankAcnt bankAcnt = context.getBankAcnt();
        long requestTimeStamp = payRequest.getHeader().getRequestTime();
        // Converts the epoch-millisecond request time to a local date-time in the server's default
        // zone; every record gets this same value.
        LocalDateTime requestTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(requestTimeStamp),
                ZoneId.systemDefault());
        // Guava throws IllegalArgumentException here, so nothing is built for a bad batch.
        // Example: totalCount 3 with 2 details fails, and the message is filled with 2 first, then
        // 3.
        Preconditions.checkArgument(totalCount == payDetails.size(),
                String.format(ResManager.loadKDString("提交的付款单总数(%1$s)和该批次指示的总笔数(%2$s)不符", "PaymentConvert_20", "ebg-aqap-business", new Object[0]), payDetails.size(), totalCount));
        // Running sum of the validated detail amounts, compared with totalAmount after the loop.
        BigDecimal actualTotalAmount = new BigDecimal("0.00");
        List<PaymentInfo> paymentInfos = new ArrayList<>(payDetails.size());
        // One-based counter, so the records get bank serial numbers "1", "2", "3" and so on in
        // detail order.
        int bankSerialNo = 1;

        BankAcnt acnt = EBContext.getContext().getBankAcnt();

        // Non-empty request-level extData wins. In that case the body's extData is never read,
        // even when the request JSON lacks the key. The resulting flag is applied to every record.
        boolean idempotency = false;
        if (StringUtils.isNotEmpty(payRequest.getExtData())) {
            JSONObject jsonObject = JSONObject.parseObject(payRequest.getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        } else if (StringUtils.isNotEmpty(payRequest.getBody().getExtData())) {
            JSONObject jsonObject = JSONObject.parseObject(payRequest.getBody().getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        }

        // Caches the bank currency code per ISO code. The currency comes from the header and is
        // the same for every detail, so convert2Bank runs at most once per call.
        Map<String, String> currencyMap = new HashMap<String, String>(16);

        for (PayDetail p : payDetails) {
            PaymentInfo info = new PaymentInfo();
            paymentInfos.add(info);
            // Optional per-detail JSON. Only these four keys are read and any other keys are
            // ignored.
            String extData = p.getExtData();
            if (StringUtils.isNotEmpty(extData)) {
                JSONObject jsonObject = JSONObject.parseObject(extData);
                if (jsonObject != null && jsonObject.containsKey("paybillcreator")) {
                    String paybillcreator = jsonObject.getString("paybillcreator");
                    info.setPaybillCreator(paybillcreator);
                }
                if (jsonObject != null && jsonObject.containsKey("paybillauditor")) {
                    String paybillauditor = jsonObject.getString("paybillauditor");
                    info.setPaybillAuditor(paybillauditor);
                }
                if (jsonObject != null && jsonObject.containsKey("applyname")) {
                    String applyname = jsonObject.getString("applyname");
                    info.setApplyName(applyname);
                }
                if (jsonObject != null && jsonObject.containsKey("applyphone")) {
                    String applyphone = jsonObject.getString("applyphone");
                    info.setApplyPhone(applyphone);
                }
            }
            info.setIdempotency(idempotency);

            info.setAccCity(acnt.getCity());
            info.setAccProvince(acnt.getProvince());

            // A country name in Chinese is kept as is. Otherwise the name is looked up in
            // bd_country and its simplespell is used, falling back to the raw name when no row
            // matches.
            if (CheckUtil.isChineseStr(acnt.getCountry())) {
                info.setAccCountry(acnt.getCountry());
            } else {
                QFilter filter = QFilter.of("name=?", acnt.getCountry());
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bd_country", "simplespell", filter.toArray());
                String country = "";
                if (dynamicObject != null) {
                    country = dynamicObject.getString("simplespell");
                } else {
                    country = acnt.getCountry();
                }
                info.setAccCountry(country);
            }

            info.setBankSerialNo(String.valueOf(bankSerialNo++));
            // Copies same-named fields from the detail. Every setter after this line takes
            // precedence over what the copy wrote.
            FieldUtils.fieldsCopy(p, info);
            LocalDateTime bookingTime = info.getBookingTime();
            // A booking time already in the past is moved to now, while a future one is kept.
            // Example: a booking for yesterday becomes the current time.
            if (bookingTime != null && bookingTime.isBefore(LocalDateTime.now())) {
                info.setBookingTime(LocalDateTime.now());
            }
            if (StringUtils.isNotEmpty(p.getAgentAccNo())) {
                // The agent account is stored through PaymentInfoSysFiled rather than a dedicated
                // setter, and only when it is non-empty.
                PaymentInfoSysFiled.set(info, "agentAccNo", p.getAgentAccNo());//代理签约账户
            }
            info.setBatchSeqID(batchSeqID);
            info.setBizType(bizType);
            info.setSubBizType(subBizType);
            info.setTotalAmount(totalAmount);
            info.setTotalCount(totalCount);


            // Compared ignoring case; any other value, including null, marks the payee as
            // non-individual.
            if ("individual".equalsIgnoreCase(p.getIncomeType())) {
                info.setIndividual(Boolean.TRUE);
            } else {
                info.setIndividual(Boolean.FALSE);
            }
            info.setEmails(p.getEmail());
            info.setRequestTime(requestTime);
            // Each record gets its own fresh sequence and generated long ID, while the insert
            // batch number is the shared body batch ID.
            info.setRequestSeq(Sequence.genSequence());
            info.setInsertBatchSeq(payRequest.getBody().getBatchSeqID());
            info.setDetailBizNo(p.getDetailBizNo());
            info.setId(String.valueOf(ID.genLongId()));
            info.setTransUp(p.getTransUp());

            // The second copy lays the bank account's same-named fields over the detail's values.
            // customID is set afterwards so the header value wins.
            FieldUtils.fieldsCopy(bankAcnt, info);
            info.setCustomID(customID);

            String bankCurrency = "";
            if (!currencyMap.containsKey(currency)) {
                bankCurrency = CurrencyUtils.convert2Bank(currency);
                currencyMap.put(currency, bankCurrency);
            } else {
                bankCurrency = currencyMap.get(currency);
            }
            info.setCurrency(bankCurrency);
            info.setPayCurrency(bankCurrency);
            info.setIsoCurrencyCode(currency);

            String detailSeqID = p.getDetailSeqID();
            info.setDetailSeqID(detailSeqID);

            // Strips zero-width spaces (U+200B). The cleaned number is only written back inside
            // the branch below; in every other case the detail's account number is kept unchanged.
            String incomeAccNo = info.getIncomeAccNo();
            incomeAccNo = incomeAccNo.replaceAll("\u200b", "");
            if (("overseaPay".equalsIgnoreCase(subBizType))
                    && context.getBankVersionID().equalsIgnoreCase("BOCHK_DC")
                    && StringUtils.isNotEmpty(info.getUseCN())
                    && ResManager.loadKDString("转数快", "PaymentConvert_8", "ebg-aqap-business", new Object[0])
                    .equalsIgnoreCase(info.getUseCN().trim())) {//BOCHK 转数快时使用去除零宽字符后的账号
                info.setIncomeAccNo(incomeAccNo);
                // In this branch the income bank name is also reset straight from the detail,
                // undoing any overwrite by the account copy.
                info.setIncomeBankName(p.getIncomeBankName());
            }

            // Re-validates the amount through its string form before it is added to the running
            // total below.
            info.setAmount(CheckUtil.checkBigDecimal(info.getAmount().toString(),
                    ResManager.loadKDString("付款金额", "PaymentConvert_13", "ebg-aqap-business", new Object[0])));

            // Computed after both field copies so the flags see the final income bank name and
            // income city.
            info.setSameBank(isSameBank(bankAcnt, info));
            info.setSameCity(isSameCity(bankAcnt, info));
            info.setIncomeCnaps(p.getIncomeCnapsCode());
            info.setIncomeBranchNo(p.getIncomeBranchNo());
            info.setIncomeBranchName(p.getIncomeBranchName());
            info.setAbstractMsg(p.getAbstractMsg());
            actualTotalAmount = actualTotalAmount.add(info.getAmount());

            info.setMerge(p.isMergeFlag());
            info.setForce(p.isForce());
            info.setUrgent(p.isUrgent());
            // Only an empty or null area code is touched, normalising it to an empty string.
            if (StringUtils.isEmpty(p.getIncomeAreaCode())) {
                info.setIncomeAreaCode("");
            }


            // Trims the explanation and turns a null or empty one into an empty string.
            info.setExplanation(StringUtils.isNotEmpty(info.getExplanation()) ? info.getExplanation().trim() : "");


        }

        // Only the first record decides whether the batch is payroll, so the switch is checked
        // once per batch.
        if (UseConvertor.isSalary(paymentInfos.get(0))) {
            ObjectPropertyOpService objectPropertyService = (ObjectPropertyOpService) SpringContextUtil.getBean(ObjectPropertyOpService.class);
            // The setting is read as a string, and only "true" in any letter case lets a payroll
            // batch through.
            String openPayForSalary = objectPropertyService.isOpenPayForSalary(context.getBankVersionID());
            if (!StringUtils.equalsIgnoreCase("true", openPayForSalary)) {
                String errorMsg = ResManager.loadKDString("代发工资业务未启用或暂不支持代发工资，请在查询与支付-银行参数配置内确认是否有代发工资业务参数，确认完成可以开启代发工资业务开关后重试。",
                        "PaymentConvert_15", "ebg-aqap-business", new Object[0]);
                throw EBExceiptionUtil.preCheckException(errorMsg);
            }
        }

        // compareTo ignores scale, so a declared 100.0 matches a computed 100.00; only a real
        // value difference throws.
        if (actualTotalAmount.compareTo(totalAmount) != 0) {
            throw EBExceiptionUtil.preCheckException(
                    String.format(ResManager.loadKDString("接入方传的总金额 ：%s。", "PaymentConvert_27", "ebg-aqap-business", new Object[0]), totalAmount)
                            + String.format(ResManager.loadKDString(" 与计算后的总金额不符 ：%s。", "PaymentConvert_28", "ebg-aqap-business", new Object[0]), actualTotalAmount));
        }
        return paymentInfos;
    }

    /**
     * Same-bank check in two stages. First it compares names directly: equal ignoring case, or the
     * payee bank name containing the account's bank name. Then it falls back to the bank version's
     * keyword list.
     */
    public static boolean isSameBank(BankAcnt acnt, PaymentInfo info) {
        String bankVersionID = acnt.getBankVersionId();
        String bankName = acnt.getBankName();
        String incomeBankName = info.getIncomeBankName();

        if (StringUtils.isNotEmpty(incomeBankName) &&
                StringUtils.isNotEmpty(bankName) &&
                (bankName.equalsIgnoreCase(incomeBankName) || incomeBankName.contains(bankName))) {
            return true;
        }

        // Keywords are looked up in a fixed order: first the bundle's cache, then
        // BankKeyWordsService (cached back only when non-empty), and last the bundle's built-in
        // bank keywords.
        List<String> keyWords = BankBundleManager.getInstance().getKeyWords(bankVersionID);

        //需要从BankKeyWordsService#getKeyWords这里获取最新的
        if (keyWords == null || keyWords.isEmpty()) {
            keyWords = BankKeyWordsService.getInstance().getKeyWords(bankVersionID);
            if (keyWords != null && !keyWords.isEmpty()) {
                BankBundleManager.getInstance().setKeyWords(bankVersionID, keyWords);
            }
        }

        if (keyWords == null || keyWords.isEmpty()) {
            keyWords = BankBundleManager.getInstance().getBankKeyWords(bankVersionID);
            // This last fallback is cached even when it is empty.
            BankBundleManager.getInstance().setKeyWords(bankVersionID, keyWords);

        }

        // 收款银行名称为空时无法按关键字匹配
        if (StringUtils.isEmpty(incomeBankName)) {
            return false;
        }

        // Matches in both directions. Example: keyword "ABC" matches payee bank "ABC Bank
        // Shanghai", and payee bank "ABC" matches keyword "ABC Bank".
        for (String keyWord : keyWords) {
            if (incomeBankName.contains(keyWord) || keyWord.contains(incomeBankName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A blank city on either side gives false. Otherwise the cities match when equal ignoring
     * case, or when either contains the other. Containment is case-sensitive. Example: "Shanghai"
     * and "Shanghai City" match.
     */
    public static boolean isSameCity(BankAcnt acnt, PaymentInfo info) {
        String payCity = acnt.getCity();
        String incomeCity = info.getIncomeCity();

        if (StrUtil.isBlank(payCity) || StrUtil.isBlank(incomeCity)) {
            return false;
        }
        if (payCity.equalsIgnoreCase(incomeCity) || payCity.contains(incomeCity) || incomeCity.contains(payCity)) {
            return true;
        }
        return false;
    }

    /**
     * The header and the batch-level fields are echoed from the original request rather than
     * recomputed from the records.
     */
    public static PayResponse convertToResponse(List<PaymentInfo> paymentInfos, PayRequest payRequest) {
        PayResponse response = new PayResponse();
        response.setHeader(payRequest.getHeader());
        PayBody body = convert2Body(paymentInfos);
        body.setBatchSeqID(payRequest.getBody().getBatchSeqID());
        body.setTotalAmount(payRequest.getBody().getTotalAmount());
        body.setTotalCount(payRequest.getBody().getTotalCount());
        body.setFeeType(payRequest.getBody().getFeeType());
        body.setBatchRollBack(payRequest.getBody().getBatchRollBack());
        response.setBody(body);
        return response;
    }

    /**
     * The query variant only sets the batch ID on the body, so its total, count, fee type and
     * rollback fields keep PayBody's defaults.
     */
    public static QueryPayResponse convertToResponse(List<PaymentInfo> paymentInfos, QueryPayRequest queryPayRequest) {
        QueryPayResponse response = new QueryPayResponse();
        response.setHeader(queryPayRequest.getHeader());
        PayBody body = convert2Body(paymentInfos);
        body.setBatchSeqID(queryPayRequest.getBody().getBatchSeqId());
        response.setBody(body);
        return response;
    }

    /**
     * Builds one PayDetail per record, in list order.
     */
    public static PayBody convert2Body(List<PaymentInfo> paymentInfos) {
        PayBody body = new PayBody();

        List<PayDetail> details = new ArrayList<PayDetail>(paymentInfos.size());
        for (PaymentInfo t : paymentInfos) {
            PayDetail detail = new PayDetail();
            // After the bulk copy, fields whose names differ between the two types, or whose
            // values need conversion, are set explicitly.
            FieldUtils.fieldsCopy(t, detail);
            detail.setMergeFlag(t.getMerge());
            detail.setKdFlagID(t.getKdFlagID());
            detail.setBookPayFlag(t.isBookPayFlag());
            // The detail is added before the remaining setters. That is harmless because the list
            // holds the same object, so later changes still show in the body.
            details.add(detail);
            detail.setBankMsg(t.bankMsgDetails());
            detail.setEbSeqId(t.getId());
            // The stored status ID is mapped to a PaymentState, then to an EBG status, whose name
            // is returned.
            detail.setEbStatus(EbStatus.convertBankState2EBG(PaymentState.getEnumById(t.getStatus())).getName());
            detail.setTransUp(t.getTransUp());
            detail.setEbStatusMsg(getEbStatusMsg(t));
        }
        body.setDetails(details);
        return body;
    }

    /**
     * Builds the status text. A prefix is added for scheduled payments, and then one of three
     * endings is picked. A failed payment with a bank message gets the status plus the reason. A
     * non-empty error message that does not start with statusMsg is appended after a comma. Any
     * other case gets the status text alone.
     */
    public static String getEbStatusMsg(PaymentInfo info) {
        String tip = info.getStatusMsg();
        if (info.isBookPayFlag() && info.getBookingTime() != null) {
            // The booking date is shown as yyyy-MM-dd. Example: a booking on 5 March 2024 appears
            // as 2024-03-05, followed by the original status text.
            String payDate = info.getBookingTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            tip = String.format(ResManager.loadKDString("本笔付款为预约付款，预约日期为%1$s；%2$s", "PaymentConvert_3", "ebg-aqap-business", new Object[0]),
                    payDate, tip);
        }

        String ebStatusMsg;
        if (PaymentState.FAIL.getId() == info.getStatus() && !StringUtils.isEmpty(info.getBankMsg())) {
            ebStatusMsg = String.format(ResManager.loadKDString("银企云：%s。", "PaymentConvert_24", "ebg-aqap-business", new Object[0]), tip)
                    + String.format(ResManager.loadKDString("原因：%s", "PaymentConvert_25", "ebg-aqap-business", new Object[0]), info.getBankMsg());
        } else {
            // The prefix test uses the raw statusMsg, not the booking-prefixed tip, so an error
            // message that repeats the status is not shown twice.
            if (!StringUtils.isEmpty(info.getErrorMsg()) && !info.getErrorMsg().startsWith(info.getStatusMsg())) {
                ebStatusMsg = String.format(ResManager.loadKDString("银企云：%1$s,%2$s", "PaymentConvert_26", "ebg-aqap-business", new Object[0]), tip, info.getErrorMsg());
            } else {
                ebStatusMsg = String.format(ResManager.loadKDString("银企云：%s。", "PaymentConvert_24", "ebg-aqap-business", new Object[0]), tip);
            }
        }

        return StringUtils.norm(ebStatusMsg);
    }
}
