/*
 * Gathers helpers for link payments: string constants for link-pay source types, status messages
 * and business-type codes, plus static methods that prepare a PaymentInfo before submission, fill
 * a missing bank address, find the deepest child account in a link-pay chain, and copy a PayDetail
 * into a LinkPayDetail. The methods share no mutable state. initLinkPaymentInfo reads the bank
 * currency from the link-pay temporary cache. pretreatment builds a package key through
 * getPaymentPropertyTranslate, then sets the to-individual flag, rejecting sub-business types it
 * does not recognise.
 */
package kd.ebg.aqap.business.payment.utils;

import java.time.LocalDateTime;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayDetail;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequestBody;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class LinkPayUtils {
    //联动类型（来源）
    public static final String LINKPAY_TYPE_TRANSDOWN ="linkPay_transDown";
    public static final String LINKPAY_TYPE_TRANSUP ="linkPay_transUp";
    public static final String LINKPAY_TYPE_PAY ="linkPay_pay";
    public static final String LINKPAY_TYPE_NATIVE ="linkPay_native";


    //联动待支付订单状态
    public static final String LINKPAY_STATUS_PROCESSING = getLinkPayStatusProcessing();
    /**
     * Each status getter looks its message up by resource key again on every call, while the
     * matching LINKPAY_STATUS_ constant above it holds the text resolved once, when the class is
     * initialised.
     */
    public static String getLinkPayStatusProcessing() {
        return ResManager.loadKDString("银行处理中","LinkPayUtils_0","ebg-aqap-business",
                new Object[0]);
    }

    public static final String LINKPAY_STATUS_SUCCESS = getLinkPayStatusSuccess();
    public static String getLinkPayStatusSuccess() {
        return ResManager.loadKDString("支付已成功","LinkPayUtils_1","ebg-aqap-business",
                new Object[0]);
    }

    public static final String LINKPAY_STATUS_FAIL = getLinkPayStatusFail();
    public static String getLinkPayStatusFail() {
        return ResManager.loadKDString("支付已失败","LinkPayUtils_2","ebg-aqap-business",
                new Object[0]);
    }

    public static final String LINKPAY_STATUS_SUCCESS_MANUAL = getLinkPayStatusSuccessManual();
    public static String getLinkPayStatusSuccessManual() {
        return ResManager.loadKDString("手工修改，支付已成功。","LinkPayUtils_3","ebg-aqap-business",
                new Object[0]);
    }

    public static final String LINKPAY_STATUS_FAIL_MANUAL = getLinkPayStatusFailManual();
    public static String getLinkPayStatusFailManual() {
        return ResManager.loadKDString("手工修改，支付已失败。","LinkPayUtils_4","ebg-aqap-business",
                new Object[0]);
    }

    //支付已失败，转出资金正在处理中
    public static final String LINKPAY_STATUS_FAIL_TRANSUP = getLinkPayStatusFailTransUp();
    /**
     * The three transfer-up statuses cover the case where the second, outward payment has failed;
     * they differ only in whether moving the funds back up is still running, has failed or has
     * succeeded.
     */
    public static String getLinkPayStatusFailTransUp() {
        return ResManager.loadKDString("联动支付第二步对外支付已失败，资金正在上划中。","LinkPayUtils_5","ebg-aqap-business",
                new Object[0]);
    }

    //支付已失败，转出资金失败
    public static final String LINKPAY_STATUS_FAIL_TRANSUP_FAIL = getLinkPayStatusFailTransUpFail();
    public static String getLinkPayStatusFailTransUpFail() {
        return ResManager.loadKDString("联动支付第二步对外支付已失败，且资金上划失败。","LinkPayUtils_6","ebg-aqap-business",
                new Object[0]);
    }

    //支付已失败，转出资金成功
    public static final String LINKPAY_STATUS_FAIL_TRANSUP_SUCCESS = getLinkPayStatusFailTransUpSuccess();
    public static String getLinkPayStatusFailTransUpSuccess() {
        return ResManager.loadKDString("联动支付第二步对外支付已失败，资金上划成功。","LinkPayUtils_7","ebg-aqap-business",
                new Object[0]);
    }

    //联动支付批量失败，资金不上划
    public static final String LINKPAY_STATUS_FAIL_BATCH_FAIL = getLinkPayStatusFailTBatchFail();
    /**
     * This status is for a failed batch outward payment, where the funds are not moved back up,
     * unlike the single-payment cases above.
     */
    public static String getLinkPayStatusFailTBatchFail() {
        return ResManager.loadKDString("联动支付第二步支付已失败，资金不上划(批量对外)。","LinkPayUtils_8","ebg-aqap-business",
                new Object[0]);
    }

    public static final String LINKPAY_STATUS_ACCEPTED = getLinkPayStatusAccepted();
    public static String getLinkPayStatusAccepted() {
        return ResManager.loadKDString("银企云已接收","LinkPayUtils_9","ebg-aqap-business",
                new Object[0]);
    }

    public static final String LINKPAY_TRANSDOWN_CODE = "linkPay_transDown_RqstSerialNo";
    /**
     * pretreatment matches sub-business types against enum names case-insensitively, not against
     * BIZ_TYPE_PAY or SUB_BIZ_TYPE_LINKPAY.
     */
    public static final String BIZ_TYPE_PAY = "pay";
    public static final String SUB_BIZ_TYPE_LINKPAY = "pay_for_linkpay";
    public static final String LINKPAY ="linkPay";






    /**
     * Prepares a new link payment in place. The caller's currency code is replaced by the bank's
     * currency code from the link-pay temporary cache, both timestamps are set, and both request
     * counters are reset.
     */
    public static void initLinkPaymentInfo(PaymentInfo paymentInfo,String currency){
        LinkPayTempCache linkPayTempCache = LinkPayCacheFactory.getInstance().getLinkPayTempCache();
        String bankCurr = linkPayTempCache.getBankCurrency(currency);
        paymentInfo.setCurrency(bankCurr);
        // Reading the clock once keeps insert time and update time identical on a fresh record.
        LocalDateTime now = LocalDateTime.now();
        paymentInfo.setInsertTime(now);
        paymentInfo.setUpdateTime(now);
        //初始化联动的回查序列号为0
        paymentInfo.setLastSubmitRequestReq("00000000");
        // The sync counter starts from the same eight-character zero string as the submit counter.
        paymentInfo.setLastSyncRequestReq("00000000");
    }

    /**
     * 初始化bankAcnt数据，使用城市/省/国家补充银行地址
     */
    public static BankAcnt convertAddress(BankAcnt bankAcnt){
        // Fills an empty bank address with the first non-empty value among city, province and
        // country, in that order, and returns the same object it was given. Example: address
        // empty, city empty, province "P", country "C" gives bank address "P".
        String bankAddress = bankAcnt.getBankAddress();
        String city = bankAcnt.getCity();
        String province = bankAcnt.getProvince();
        String country = bankAcnt.getCountry();
        // An address already present wins, and nothing on the account is changed.
        if(!StringUtils.isEmpty(bankAddress)){
            return bankAcnt;
        }
        if(!StringUtils.isEmpty(city)){
            bankAcnt.setBankAddress(city);
            return bankAcnt;
        }
        if(!StringUtils.isEmpty(province)){
            bankAcnt.setBankAddress(province);
            return bankAcnt;
        }
        if(!StringUtils.isEmpty(country)){
            bankAcnt.setBankAddress(country);
            return bankAcnt;
        }else{
            // When address, city, province and country are all empty, a service exception naming
            // the bank and the account number is thrown, so the account's region must be
            // maintained before the payment can go on.
            throw new EBExceiptionUtil().serviceException(String.format(ResManager.loadKDString("请维护%s","LinkPayUtils_14", "ebg-aqap-business", new Object[0]),
                    bankAcnt.getBankName())
                    + String.format(ResManager.loadKDString("账号%s的开户地区信息。","LinkPayUtils_15", "ebg-aqap-business", new Object[0]),
                    bankAcnt.getAccNo()));
        }
    }

    /**
     * Returns the highest-numbered child account that is not null, checking slot 5 down to slot 1,
     * or null when all five are null. Example: childAcnt1 "A", childAcnt2 "B", childAcnt3 to 5
     * null gives "B". Only null counts as absent here, so an empty string in a higher slot is
     * returned.
     */
    public static String getLastChildAcnt(LinkPayRequest linkpayRequest) {
        LinkPayRequestBody body = linkpayRequest.getBody();
        String lastChildAcnt = null;
        if(body.getChildAcnt5()!=null){
            lastChildAcnt = body.getChildAcnt5();
        }else if(body.getChildAcnt4()!=null){
            lastChildAcnt = body.getChildAcnt4();
        }else if(body.getChildAcnt3()!=null){
            lastChildAcnt = body.getChildAcnt3();
        }else if(body.getChildAcnt2()!=null){
            lastChildAcnt = body.getChildAcnt2();
        }else if(body.getChildAcnt1()!=null){
            lastChildAcnt = body.getChildAcnt1();
        }
        return lastChildAcnt;
    }

    /**
     * Same search from slot 5 down to slot 1, but empty strings are skipped as well as nulls.
     * Example: childAcnt2 "" and childAcnt1 "A" return "A". The result is null when all five slots
     * are empty.
     */
    public static String getLastChildAcnt(LinkPaymentInfo linkPaymentInfo) {
        String lastChildAcnt = null;
        if(StringUtils.isNotEmpty(linkPaymentInfo.getChildAcnt5())){
            lastChildAcnt = linkPaymentInfo.getChildAcnt5();
        }else if(StringUtils.isNotEmpty(linkPaymentInfo.getChildAcnt4())){
            lastChildAcnt = linkPaymentInfo.getChildAcnt4();
        }else if(StringUtils.isNotEmpty(linkPaymentInfo.getChildAcnt3())){
            lastChildAcnt = linkPaymentInfo.getChildAcnt3();
        }else if(StringUtils.isNotEmpty(linkPaymentInfo.getChildAcnt2())){
            lastChildAcnt = linkPaymentInfo.getChildAcnt2();
        }else if(StringUtils.isNotEmpty(linkPaymentInfo.getChildAcnt1())){
            lastChildAcnt = linkPaymentInfo.getChildAcnt1();
        }
        return lastChildAcnt;
    }

    /**
     * 预处理：生成packageKey，并按子业务类型设置是否对私
     */
    public static void pretreatment(PaymentInfo info) {
        // The package key is a text block of seven label=value lines, each ended by CRLF, followed
        // by a dashed separator line; payments with equal values in these seven properties get
        // equal keys. Example: sub-business type "salary" adds the line "<bizType label>=salary".
        StringBuilder packageKey = new StringBuilder();
        packageKey.append(getPaymentPropertyTranslate("bizType")).append(info.getSubBizType()).append("\r\n");
        // The individual line records the flag as it stood before the sub-business-type rule below
        // changes it.
        packageKey.append(getPaymentPropertyTranslate("individual")).append(info.is2Individual()).append("\r\n");
        packageKey.append(getPaymentPropertyTranslate("sameBank")).append(info.is2SameBank()).append("\r\n");
        packageKey.append(getPaymentPropertyTranslate("sameCity")).append(info.is2SameCity()).append("\r\n");
        packageKey.append(getPaymentPropertyTranslate("urgent")).append(info.is2Urgent()).append("\r\n");
        packageKey.append(getPaymentPropertyTranslate("is2Merge")).append(info.is2Merge()).append("\r\n");
        packageKey.append(getPaymentPropertyTranslate("useCn")).append(info.getUseCN()).append("\r\n");
        packageKey.append("-------------------------\r\n");
        info.setPackageKey(packageKey.toString());
        // Sub-business types are matched case-insensitively against enum names. Individual, salary
        // and pay-for-salary force to-individual true; company, capital allocation and agent pay
        // force it false; income, link pay, plain pay and overseas pay keep the incoming value.
        if (BizName.Pay.INDIVIDUAL.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(Boolean.TRUE);
        } else if (BizName.Pay.COMPANY.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(Boolean.FALSE);
        } else if (BizName.Pay.PAY_FOR_CAPITAL_ALLOCATION.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(Boolean.FALSE);
        } else if (BizName.Pay.INCOME.name().equalsIgnoreCase(info.getSubBizType())) {
            //是否对私保持不变
        }else if (BizName.Pay.SALARY.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(Boolean.TRUE);
        }else if (BizName.Pay.PAY_FOR_LINKPAY.name().equalsIgnoreCase(info.getSubBizType())) {
            //是否对私保持不变
        }else if (BizName.Pay.PAY_FOR_AGENTPAY.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(Boolean.FALSE);
        }else if (BizName.PAY.name().equalsIgnoreCase(info.getSubBizType())) {
            //是否对私保持不变
        }else if (BizName.Pay.PAY_FOR_SALARY.name().equalsIgnoreCase(info.getSubBizType())) {
            info.setIndividual(Boolean.TRUE);
        }else if (BizName.OVERSEAPAY.name().equalsIgnoreCase(info.getSubBizType())) {
            //是否对私保持不变
        }else {
            // Any other value, including null (equalsIgnoreCase returns false for null), throws a
            // pre-check exception; by then the package key has already been set on the info.
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的子业务类型:%s。","LinkPayUtils_16",
                    "ebg-aqap-business",new Object[0]),info.getSubBizType()));
        }
    }

    private static String getPaymentPropertyTranslate(String key) {
        // Turns a property key into a label by stripping any "=", looking the key up in the
        // translation map from IPretreat and appending "=". A key missing from the map is used as
        // it is. Example: "is2Merge" absent from the map yields "is2Merge=".
        Map<String, String> paymentPropertyTranslateMap = IPretreat.getPaymentPropertyTranslateMap();
        //统一去除key中的"="符号
        key = key.replaceAll("=", "");
        if (paymentPropertyTranslateMap.containsKey(key)) {
            return paymentPropertyTranslateMap.get(key) + "=";
        } else {
            return key + "=";
        }

    }

    //PayDetail转换为LinkPayDetail-----------------------------------------------
    public static LinkPayDetail convertPaymentDetail2LinkPayDetail(PayDetail paymentDetail){
        // Builds a new LinkPayDetail by copying fields one by one from the PayDetail; the source
        // is not modified. Fields not set here keep LinkPayDetail's defaults.
        LinkPayDetail linkPayDetail = new LinkPayDetail();
        linkPayDetail.setDetailSeqID(paymentDetail.getDetailSeqID());
        linkPayDetail.setDetailBizNo(paymentDetail.getDetailBizNo());
        linkPayDetail.setIncomeAccNo(paymentDetail.getIncomeAccNo());
        linkPayDetail.setIncomeAccName(paymentDetail.getIncomeAccName());
        linkPayDetail.setIncomeType(paymentDetail.getIncomeType());
        linkPayDetail.setIncomeBankName(paymentDetail.getIncomeBankName());
        linkPayDetail.setIncomeBankAddress(paymentDetail.getIncomeBankAddress());
        linkPayDetail.setIncomeCountry(paymentDetail.getIncomeCountry());
        linkPayDetail.setIncomeProvince(paymentDetail.getIncomeProvince());
        linkPayDetail.setIncomeCity(paymentDetail.getIncomeCity());
        linkPayDetail.setIncomeAreaCode(paymentDetail.getIncomeAreaCode());
        linkPayDetail.setIncomeCnapsCode(paymentDetail.getIncomeCnapsCode());
        linkPayDetail.setIncomeSwiftCode(paymentDetail.getIncomeSwiftCode());
        linkPayDetail.setAmount(paymentDetail.getAmount());
        linkPayDetail.setBookingTime(paymentDetail.getBookingTime());
        linkPayDetail.setUrgent(paymentDetail.isUrgent());
        linkPayDetail.setForce(paymentDetail.isForce());
        linkPayDetail.setExplanation(paymentDetail.getExplanation());
        linkPayDetail.setMobile(paymentDetail.getMobile());
        linkPayDetail.setEmail(paymentDetail.getEmail());
        linkPayDetail.setVerifyField(paymentDetail.getVerifyField());
        linkPayDetail.setEbSeqId(paymentDetail.getEbSeqId());
        linkPayDetail.setEbStatus(paymentDetail.getEbStatus());
        linkPayDetail.setEbStatusMsg(paymentDetail.getEbStatusMsg());
        linkPayDetail.setBankBatchSeqId(paymentDetail.getBankBatchSeqId());
        linkPayDetail.setUseCode(paymentDetail.getUseCode());
        linkPayDetail.setUseCN(paymentDetail.getUseCN());
        linkPayDetail.setBankDetailSeqId(paymentDetail.getBankDetailSeqId());
        linkPayDetail.setResponseSerialNo(paymentDetail.getResponseSerialNo());
        return linkPayDetail;
    }
}
