/*
 * Converts overseas payment messages to and from the internal PaymentInfo records. On submit, an
 * OverseaPayRequest becomes a generic PayRequest: batch fields are copied one by one and detail
 * fields are copied by name. After the framework has built and pre-checked the PaymentInfo
 * objects, complementOverseaPayDetail copies the overseas-only fields onto them by list position
 * and collects errors for each detail. On the way back, PaymentInfo lists become
 * OverseaPayResponse or QueryOverseaPayResponse bodies, and each detail is rebuilt by
 * paymentInfo2OverseaPaymentDetail. One currency map is shared across each body. A query request
 * is reduced to a single PaymentInfo holding only its batch sequence id.
 */
package kd.ebg.aqap.business.payment.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.exception.IllegalPaymentResult;
import kd.ebg.aqap.business.payment.exception.InvalidPaymentResult;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayBody;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayDetail;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayBody;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayRequestBody;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayResponse;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.FieldUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 支付信息相互转换的工具类
 */
public class OverseaPaymentConvertUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaPaymentConvertUtil.class);

    /**
     * Localized "payment detail" label, loaded once at class initialisation and passed as the
     * section name to the CheckUtil not-null checks below.
     */
    public static final String PAYMENT_DETAIL = getPaymentDetail();

    /**
     * Returns the localized text registered under key OverseaPaymentConvertUtil_0 of module
     * ebg-aqap-business.
     */
    public static String getPaymentDetail() {
        return ResManager.loadKDString("支付明细",
                "OverseaPaymentConvertUtil_0",
                "ebg-aqap-business");
    }

    /**
     * Header and extData are passed on as the overseas request returns them, batch-level fields
     * are copied one by one, and details go through overseaPayDetailConvertPayDetail; a request
     * without a body fails with NullPointerException when reading batchBizNo.
     */
    public static PayRequest getPayRequest(OverseaPayRequest request) {
        PayRequest payRequest = new PayRequest();
        PayBody payBody = new PayBody();
        payRequest.setBody(payBody);
        payRequest.setHeader(request.getHeader());
        payRequest.setExtData(request.getExtData());
        OverseaPayBody overseaBody = request.getBody();
        payBody.setBatchBizNo(overseaBody.getBatchBizNo());
        payBody.setBatchSeqID(overseaBody.getBatchSeqID());
        payBody.setDetails(overseaPayDetailConvertPayDetail(overseaBody.getDetails()));
        payBody.setFeeType(overseaBody.getFeeType());
        payBody.setThirdAccNo(overseaBody.getThirdAccNo());
        payBody.setTotalAmount(overseaBody.getTotalAmount());
        payBody.setTotalCount(overseaBody.getTotalCount());
        payBody.setVerifyField(overseaBody.getVerifyField());
        payBody.setExtData(overseaBody.getExtData());
        return payRequest;
    }

    /**
     * 补全提交的信息，作用是补全里面表单填过来的数据
     *
     * @param paymentInfoList 经过框架前置校验(非空校验等)后的数据
     * @param request         提交的原始数据
     * @param paymentResult   记录异常的对象
     */
    public static void complementOverseaPayDetail(List<PaymentInfo> paymentInfoList, OverseaPayRequest request, InvalidPaymentResult paymentResult) {
        // Details are matched to paymentInfoList by index, so the list must hold at least as many
        // entries, in the same order; otherwise get(i) throws IndexOutOfBoundsException.
        List<OverseaPayDetail> details = request.getBody().getDetails();
        // Collects failures from every detail instead of stopping at the first, so one call
        // reports all bad details together.
        IllegalPaymentResult illegalPaymentResult = new IllegalPaymentResult();
        for (int i = 0; i < details.size(); i++) {
            OverseaPayDetail detail = details.get(i);
            PaymentInfo info = paymentInfoList.get(i);
            // An EBPreCheckException or EBServiceException thrown below stops copying for this
            // detail only; fields set before the throw stay on info, and the loop goes on with the
            // next detail.
            try {
                info.setPayerFeeAccNo(detail.getPayerFeeAccNo());
                info.setPayerFeeCurrency(detail.getPayerFeeCurrency());
                info.setPayerFeeType(detail.getPayerFeeType());
                // The label passed to CheckUtil.checkBigDecimal is numbered i + 1, so the first
                // detail (i = 0) is reported as number 1.
                info.setActualAmount(CheckUtil.checkBigDecimal(detail.getActualAmount(), String.format(ResManager.loadKDString(
                        "第%s笔的实际交易金额",
                        "OverseaPaymentConvertUtil_12",
                        "ebg-aqap-business"
                ), i + 1)));
                // Pay currency is required; the 0-based index i and PAYMENT_DETAIL are handed to
                // the check together with the field label.
                info.setPayCurrency(CheckUtil.checkStringNotNull(detail.getPayCurrency(), ResManager.loadKDString(
                        "支付币种（收款币种）",
                        "OverseaPaymentConvertUtil_3",
                        "ebg-aqap-business"
                ), PAYMENT_DETAIL, i));
                // incomeBankCode on the overseas detail becomes payeeBankCode on PaymentInfo;
                // paymentInfo2OverseaPaymentDetail maps it back the other way.
                info.setPayeeBankCode(detail.getIncomeBankCode());
                // Only the "overseaPay" sub-business type requires exchange rate and income
                // country and checks country codes against ISOCountryUtils; other sub-types skip
                // all of these checks.
                if ("overseaPay".equals(request.getHeader().getSubBizType())) {
                    info.setExchangeRate(CheckUtil.checkStringNotNull(detail.getExchangeRate(), ResManager.loadKDString(
                            "协定汇率不为空",
                            "OverseaPaymentConvertUtil_4",
                            "ebg-aqap-business"
                    ), PAYMENT_DETAIL, i));
                    info.setIncomeCountry(CheckUtil.checkStringNotNull(detail.getIncomeCountry(), ResManager.loadKDString(
                            "境外支付收款方国家",
                            "OverseaPaymentConvertUtil_5",
                            "ebg-aqap-business"
                    ), PAYMENT_DETAIL, i));
                    // A country that ISOCountryUtils cannot resolve fails this detail with
                    // EBServiceException, which the catch below records against its detailSeqID.
                    CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfo(detail.getIncomeCountry());
                    if (null == code) {
                        throw new EBServiceException(
                                String.format(
                                        ResManager.loadKDString(
                                                "收款方国家：%s格式不对，或未能从国家代码表中匹配。",
                                                "OverseaPaymentConvertUtil_13",
                                                "ebg-aqap-business"
                                        ),
                                        detail.getIncomeCountry()
                                )
                        );
                    }
                    // Proxy bank country is optional: it is looked up only when present, and must
                    // then resolve just like the income country.
                    if (!StringUtils.isEmpty(detail.getProxyBankCountry())) {
                        code = ISOCountryUtils.getInstance().getCountryInfo(detail.getProxyBankCountry());
                        if (null == code) {
                            throw new EBServiceException(
                                    String.format(
                                            ResManager.loadKDString(
                                                    "代理行国家：%s格式不对，或未能从国家代码表中匹配。",
                                                    "OverseaPaymentConvertUtil_14",
                                                    "ebg-aqap-business"
                                            ),
                                            detail.getProxyBankCountry()
                                    )
                            );
                        }
                    }
                }

                // Set again for every sub-type, so details that are not overseaPay also carry the
                // exchange rate, unchecked and possibly empty.
                info.setExchangeRate(detail.getExchangeRate());


                info.setTransactionRemarks(detail.getTransactionRemarks());
                info.setProxyAccNo(detail.getProxyAccNo());
                info.setProxyAccName(detail.getProxyAccName());
                info.setProxyBankCountry(detail.getProxyBankCountry());
                info.setProxyBankArea(detail.getProxyBankArea());
                info.setProxyBankSwiftCode(detail.getProxyBankSwiftCode());
                info.setProxyBankName(detail.getProxyBankName());
                info.setProxyBankAddress(detail.getProxyBankAddress());
                info.setProxyFeeType(detail.getProxyFeeType());
                info.setProxyFeeCurrency(detail.getProxyFeeCurrency());
                info.setIncomeBankAddress(detail.getIncomeBankAddress());
                // Guarded setters like this one write only when the detail has a value, so any
                // value info already holds is kept when the detail leaves the field empty.
                if (StringUtils.isNotEmpty(detail.getIncomeAddress())) {
                    info.setIncomeAddress(detail.getIncomeAddress());
                }
                info.setIncomeBankLocalClearingCode(detail.getIncomeBankLocalClearingCode());
                info.setIncomeBankLocalClearingBranchCode(detail.getIncomeBankLocalClearingBranchCode());
                info.setIncomeBankLocalClearingBranchSubCode(detail.getIncomeBankLocalClearingBranchsubCode());
                info.setChequeType(detail.getChequeType());
                info.setDeliveryMethod(detail.getDeliveryMethod());
                // Receiver address and name are stored as the third-party bank address and account
                // name.
                info.setThirdBankAddress(detail.getReceiverAddress());
                info.setThirdAccName(detail.getReceiverName());
                // chequeUsage is stored through PaymentInfoSysFiled.set under the key
                // "chequeUsage" rather than through a PaymentInfo setter.
                PaymentInfoSysFiled.set(info, "chequeUsage", detail.getChequeUsage());
                info.setPaymentMethod(detail.getPaymentMethod());

                info.setServiceLevel(detail.getServiceLevel());


                if (!StringUtils.isEmpty(detail.getExContract())) {
                    info.setExContract(detail.getExContract());
                }

                if (!StringUtils.isEmpty(detail.getSettlementMethod())) {
                    info.setSettlementMethod(detail.getSettlementMethod());
                }
                if (StringUtils.isNotEmpty(detail.getBeneCountryCode())) { //收款人国家
                    info.setBeneCountryCode(detail.getBeneCountryCode());
                }
                if (StringUtils.isNotEmpty(detail.getBeneFPSId())) { //收款账户标识FPS ID
                    info.setBeneFPSId(detail.getBeneFPSId());
                }

                if (StringUtils.isNotEmpty(detail.getIsNotify())) { //是否通知收款人付款信息
                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
                    // other non-empty text sets notify to false.
                    info.setNotify(Boolean.parseBoolean(detail.getIsNotify()));
                }
                if (StringUtils.isNotEmpty(detail.getBeneEmail())) { //邮箱
                    info.setBeneEmail(detail.getBeneEmail());
                }
                if (StringUtils.isNotEmpty(detail.getApplyName())) {
                    info.setApplyName(detail.getApplyName());
                }
                if (StringUtils.isNotEmpty(detail.getApplyPhone())) {
                    info.setApplyPhone(detail.getApplyPhone());
                }

                // Boolean flags are copied only when true, so a false on the detail never clears a
                // true already on info.
                if (detail.isDiffCurrency()) {  //是否收款币种和收款人银行卡币种不同
                    info.setDiffCurrency(detail.isDiffCurrency());
                }

                if (StringUtils.isNotEmpty(detail.getExchangeCurrency())) { //若收款币种和收款人银行卡币种不同时，需要输入
                    info.setExchangeCurrency(detail.getExchangeCurrency());
                }

                if (StringUtils.isNotEmpty(detail.getPayProperty())) { //贸易和非贸易
                    info.setPayProperty(detail.getPayProperty());
                }

                if (detail.isBondGoodsFlag()) {  //是/否保税货物
                    info.setBondGoodsFlag(detail.isBondGoodsFlag());
                }

                if (StringUtils.isNotEmpty(detail.getContractNo())) { // 合同编码
                    info.setContractNo(detail.getContractNo());
                }

                if (StringUtils.isNotEmpty(detail.getInvoiceNo())) { // 发票号码
                    info.setInvoiceNo(detail.getInvoiceNo());
                }

                if (StringUtils.isNotEmpty(detail.getPayAttribute())) { // 支付属性
                    info.setPayAttribute(detail.getPayAttribute());
                }

                if (StringUtils.isNotEmpty(detail.getBusinessTypeCode())) { // 业务类型代码
                    info.setBusinessTypeCode(detail.getBusinessTypeCode());
                }

                if (StringUtils.isNotEmpty(detail.getTxCode())) {   // 交易编码
                    info.setTxCode(detail.getTxCode());
                }
                if (StringUtils.isNotEmpty(detail.getSocialCode())) { // 统一社会信用代码
                    info.setSocialCode(detail.getSocialCode());
                }

                if (StringUtils.isNotEmpty(detail.getFileList())) { // 相关文档目录
                    info.setFileList(detail.getFileList());
                }

                if (StringUtils.isNotEmpty(detail.getPayerAddress())) { // 汇款人地址
                    info.setPayerAddress(detail.getPayerAddress());
                }

                if (StringUtils.isNotEmpty(detail.getTxPostscript())) { // 交易附言
                    info.setTxPostscript(detail.getTxPostscript());
                }

                if (StringUtils.isNotEmpty(detail.getContractAmount())) { // 合同金额
                    info.setContractAmount(detail.getContractAmount());
                }

                if (StringUtils.isNotEmpty(detail.getTxAmount())) { // 交易金额
                    info.setTxAmount(detail.getTxAmount());
                }

                if (StringUtils.isNotEmpty(detail.getDeclareFlag())) { // 是否免报备
                    info.setDeclareFlag(detail.getDeclareFlag());
                }
            } catch (EBPreCheckException | EBServiceException e) {

                // The exception message is recorded against the detail's detailSeqID, not its list
                // position.
                illegalPaymentResult.addIllegalPayment(detail.getDetailSeqID(), e.getMessage());
            }


        }
        // With batch rollback on, any bad detail fails the whole batch with one pre-check
        // exception built from all collected errors; otherwise the errors go to paymentResult and
        // the valid details continue.
        if (illegalPaymentResult.isHasIllegal() && paymentResult.isBatchRollBack()) {
            throw EBExceiptionUtil.preCheckException(illegalPaymentResult.toString());
        }
        // Also runs when nothing failed, adding an empty illegal-payment result.
        paymentResult.addIllegalPaymentResult(illegalPaymentResult);

    }

    /**
     * 按同名字段把境外支付明细复制为支付明细
     */
    private static List<PayDetail> overseaPayDetailConvertPayDetail(List<OverseaPayDetail> overseaPayDetails) {
        // Capacity 16 is only a sizing hint; the list grows to the number of details. A null input
        // list throws NullPointerException in the loop.
        List<PayDetail> payDetails = new ArrayList<>(16);
        for (OverseaPayDetail overseaPayDetail : overseaPayDetails) {
            PayDetail payDetail = new PayDetail();
            // Fields are copied by name from the overseas detail into a new PayDetail.
            FieldUtils.copyFields(overseaPayDetail, payDetail, null);
            payDetails.add(payDetail);
        }
        return payDetails;
    }

    /**
     * The body's batchSeqID, which convertInfos2OverseaPaymentBody takes from the first info, is
     * replaced below by the request's value, along with the totals, fee type and rollback flag.
     */
    public static OverseaPayResponse convert2OverseaPaymentResponse(List<PaymentInfo> paymentInfos, OverseaPayRequest request) {
        OverseaPayResponse rsp = new OverseaPayResponse();
        rsp.setHeader(request.getHeader());
        OverseaPayBody body = convertInfos2OverseaPaymentBody(paymentInfos);
        //返回提交时的字段
        body.setBatchSeqID(request.getBody().getBatchSeqID());
        body.setTotalAmount(request.getBody().getTotalAmount());
        body.setTotalCount(request.getBody().getTotalCount());
        body.setFeeType(request.getBody().getFeeType());
        body.setBatchRollBack(request.getBody().getBatchRollBack());

        rsp.setBody(body);
        return rsp;
    }

    /**
     * Rebuilds one overseas detail from a stored PaymentInfo. The caller's currencyMap is read and
     * updated here so that every detail in one body shares the ISO currency lookups. getAmount()
     * must not be null, since toString is called on it.
     */
    public static OverseaPayDetail paymentInfo2OverseaPaymentDetail(PaymentInfo paymentInfo, Map<String, String> currencyMap) {
        OverseaPayDetail detail = new OverseaPayDetail();
        detail.setBatchSeqID(paymentInfo.getBatchSeqID());
        detail.setDetailSeqID(paymentInfo.getDetailSeqId());
        detail.setDetailBizNo(paymentInfo.getDetailBizNo());
        detail.setIncomeAccNo(paymentInfo.getIncomeAccNo());
        detail.setIncomeAccName(paymentInfo.getIncomeAccName());
        // is2Individual true gives "individual", false gives "company".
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
        detail.setPayerFeeAccNo(paymentInfo.getPayerFeeAccNo());
        detail.setPayerFeeCurrency(paymentInfo.getPayerFeeCurrency());
        detail.setPayerFeeType(paymentInfo.getFeeType());
        detail.setExchangeRate(paymentInfo.getExchangeRate());
        // With no stored actual amount, the detail's actualAmount stays unset.
        if (null != paymentInfo.getActualAmount()) {
            // The actual amount shows two decimal places, or more where its value has them, e.g.
            // 10.005 stays "10.005"; 10.5 and 10.500 become "10.50".
            BigDecimal actualAmount = paymentInfo.getActualAmount().stripTrailingZeros();
            detail.setActualAmount(actualAmount.setScale(Math.max(2, actualAmount.scale())).toString());
        }
        detail.setIncomeBankCode(paymentInfo.getPayeeBankCode());
        detail.setTransactionRemarks(paymentInfo.getTransactionRemarks());
        detail.setProxyAccNo(paymentInfo.getProxyAccNo());
        detail.setProxyAccName(paymentInfo.getProxyAccName());
        detail.setProxyBankCountry(paymentInfo.getProxyBankCountry());
        detail.setProxyBankArea(paymentInfo.getProxyBankArea());
        detail.setProxyBankSwiftCode(paymentInfo.getProxyBankSwiftCode());
        detail.setProxyBankName(paymentInfo.getProxyBankName());
        detail.setProxyBankAddress(paymentInfo.getProxyBankAddress());
        detail.setProxyFeeType(paymentInfo.getProxyFeeType());
        detail.setProxyFeeCurrency(paymentInfo.getProxyFeeCurrency());


        // 币种转换结果按原币种缓存在 currencyMap 中
        String currency = "";
        // On a miss the currency goes through CurrencyUtils.convert2Iso and the result is stored,
        // so each distinct pay currency is converted once per map; later details with the same
        // currency read the stored value.
        if (!currencyMap.containsKey(paymentInfo.getPayCurrency())) {
            currency = CurrencyUtils.convert2Iso(paymentInfo.getPayCurrency());
            currencyMap.putIfAbsent(paymentInfo.getPayCurrency(), currency);
        } else {
            currency = currencyMap.get(paymentInfo.getPayCurrency());
        }
        detail.setPayCurrency(currency);
        detail.setExContract(paymentInfo.getExContract());
        // verifyField is returned as an empty string on every detail.
        detail.setVerifyField("");
        detail.setEbSeqId(paymentInfo.getId());
        // The stored status id is mapped to a PaymentState, then to an EBG status through
        // EbStatus.convertBankState2EBG, and its name is sent.
        String state = EbStatus.convertBankState2EBG(PaymentState.getEnumById(paymentInfo.getStatus())).getName();
        detail.setEbStatus(state);
        String ebStatusMsg = PaymentConvert.getEbStatusMsg(paymentInfo);
        detail.setEbStatusMsg(ebStatusMsg);
        detail.setBankBatchSeqId(paymentInfo.getBankBatchSeqId());
        detail.setBankStatus(paymentInfo.getBankStatus());
        // The bank message is prefixed with the localized "bank returned" label through addTitle;
        // empty messages pass through without a prefix.
        detail.setBankMsg(addTitle(ResManager.loadKDString("银行返回",
                "OverseaPaymentConvertUtil_10",
                "ebg-aqap-business"), paymentInfo.getBankMsg()));
        detail.setAmount(paymentInfo.getAmount().toString());
        detail.setExtData(paymentInfo.getReversedSysField());
        detail.setAbstractMsg(paymentInfo.getAbstractMsg());
        return detail;
    }

    /**
     * Returns content unchanged when StringUtils.isEmpty reports it empty, so no bare "title:" is
     * produced; otherwise joins as "title:content", e.g. "银行返回" and "OK" give "银行返回:OK".
     */
    private static String addTitle(String title, String content) {
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        return title + ":" + content;
    }


    /**
     * 把境外支付查询请求转换为支付信息
     */
    public static List<PaymentInfo> convertQueryOverseaPayment2Info(QueryOverseaPayRequest requset) {
        // Returns a one-element list whose PaymentInfo carries only the batch sequence id; a
        // missing body or batchSeqId fails inside CheckUtil before anything is returned.
        List<PaymentInfo> paymentInfos = new ArrayList<>(16);
        PaymentInfo paymentInfo = new PaymentInfo();
        QueryOverseaPayRequestBody body = (QueryOverseaPayRequestBody) CheckUtil.checkObjectNotNull(requset.getBody(), "QueryPayRequestBody");
        String batchSeqID = CheckUtil.checkStringNotNull(body.getBatchSeqId(), ResManager.loadKDString(
                "批次流水号(batchSeqID)。",
                "OverseaPaymentConvertUtil_11",
                "ebg-aqap-business"
        ), "QueryPayRequestBody", -1);
        paymentInfo.setBatchSeqID(batchSeqID);
        paymentInfos.add(paymentInfo);
        return paymentInfos;
    }

    /**
     * The response's batchSeqID is taken from the query request, overwriting the value taken from
     * the first info.
     */
    public static QueryOverseaPayResponse getQueryOverseaPayResponse(List<PaymentInfo> paymentInfoList, QueryOverseaPayRequest request) {
        QueryOverseaPayResponse response = new QueryOverseaPayResponse();
        response.setHeader(request.getHeader());
        response.setBody(convertInfos2OverseaPaymentBody(paymentInfoList));
        response.getBody().setBatchSeqID(request.getBody().getBatchSeqId());
        return response;
    }


    /**
     * 把支付信息列表转换为境外支付报文体
     */
    private static OverseaPayBody convertInfos2OverseaPaymentBody(List<PaymentInfo> paymentInfos) {
        // paymentInfos must not be empty: get(0) below throws IndexOutOfBoundsException on an
        // empty list. The first info's batch id stands for the whole body.
        OverseaPayBody payBody = new OverseaPayBody();
        List<OverseaPayDetail> details = new ArrayList<>(paymentInfos.size());
        payBody.setDetails(details);
        payBody.setBatchSeqID(paymentInfos.get(0).getBatchSeqId());
        OverseaPayDetail detail;
        // One map per body, so each pay currency is converted to ISO at most once while building
        // it.
        Map<String, String> currencyMap = new HashMap<>(16);
        for (int i = 0; i < paymentInfos.size(); i++) {
            detail = paymentInfo2OverseaPaymentDetail(paymentInfos.get(i), currencyMap);
            details.add(detail);
        }
        payBody.setVerifyField("");
        return payBody;
    }
}
