/*
 * Submits one overseas or cross-border T/T remittance to the bank and records the result of the
 * submission on the payment. match accepts only payments whose sub-business type is "overseaPay",
 * and defaultQueryClass hands later status checks to QryTTPayImpl. doBiz resolves the payer and
 * payee countries and chooses the remittance and payment modes. For payMode "01" it also uploads
 * the required attachment. It then builds a Data JSON object and sends it to
 * tmsForex/easyRemitSubmit through NBBUtil.send. The reply's retCode decides between SUBMITED,
 * FAIL and UNKNOWN.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.oversea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.banks.nbb.opa.services.utils.UploadResponse;
import kd.ebg.aqap.banks.nbb.opa.services.utils.UploadState;
import kd.ebg.aqap.banks.nbb.opa.services.utils.UploadUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class TTPaymentImpl extends AbstractPayImpl implements IPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(TTPaymentImpl.class);

    @Override
    public int getBatchSize() {
        // One payment per submission, and doBiz reads only the first element of the list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryTTPayImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String ret;
        try {
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            // The payee country is looked up by name first, with a lookup by code when the name
            // lookup returns null. The payer country below is resolved the same way.
            CountryISOCode payeeCode = ISOCountryUtils.getInstance().getCountryInfoByName(paymentInfo.getIncomeCountry());
            if(null == payeeCode){
                payeeCode = ISOCountryUtils.getInstance().getCountryInfo(paymentInfo.getIncomeCountry());
            }
            // A missing payer country stops the submission. The exception raised here is caught
            // below and rethrown wrapped as a service exception.
            if(StringUtils.isEmpty(paymentInfo.getAccCountry())){
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("未维护付款方账号所在国家地区。", "DLOUTSUBPayImpl_0", "ebg-aqap-banks-citic-dc"));
            }else {
                logger.info("付款方账号所在国家地区 {}", paymentInfo.getAccCountry());
            }
            CountryISOCode payerCode = ISOCountryUtils.getInstance().getCountryInfoByName(paymentInfo.getAccCountry());
            if(null == payerCode){
                payerCode = ISOCountryUtils.getInstance().getCountryInfo(paymentInfo.getAccCountry());
            }
            // The transfer counts as overseas when either side's two-letter code is not "CN". For
            // example, payee "US" with payer "CN" gives remitType "1" plus transferType "1", while
            // "CN" on both sides gives remitType "2" and no transferType.
            boolean isOverseaBank = !"CN".equalsIgnoreCase(payeeCode.geteChart2());
            boolean isOversea = isOverseaBank || !"CN".equalsIgnoreCase(payerCode.geteChart2());
            String custId = RequestContextUtils.getBankParameterValue("custId");
            // The corporate code configured for the paying account comes first. The bank-level
            // corpCode parameter is used only when that code is empty.
            String corpCode = BankBusinessConfig.getCode(request.getAcnt().getAccNo());
            if(StringUtils.isEmpty(corpCode)){
                corpCode = RequestContextUtils.getBankParameterValue("corpCode");
            }
            JSONObject reqStr = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId", custId);
            data.put("serialNo", paymentInfo.getBankBatchSeqId());
            data.put("remitType", isOversea?"1":"2");
            if(isOversea){
                data.put("transferType", "1");
            }
            data.put("corpCode", corpCode);
            data.put("bankType", "9038");
            String payProperty = paymentInfo.getPayProperty();
            // payProperty "0" maps to payMode "02", "2" to "04" and "3" to "03". Any other value,
            // including null, keeps the default "01".
            String payMode = "01";
            if("0".equalsIgnoreCase(payProperty)){
                payMode = "02";
            }else if("2".equalsIgnoreCase((payProperty))){
                payMode = "04";
            }else if("3".equalsIgnoreCase(payProperty)){
                payMode = "03";
            }
            data.put("payMode",payMode);
            // payMode "01" needs an uploaded attachment. If UploadUtil reports it missing or
            // failed, the payment is marked FAIL and returned without sending the remittance.
            // Otherwise the returned upload codes go into fileUploadCodes.
            if("01".equalsIgnoreCase(payMode)){
                UploadResponse uploadResponse = UploadUtil.getInstance().uploadAttachment(paymentInfo);
                if(uploadResponse.getUploadState() == UploadState.NOT_EXIST){
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("货到付款时,需上传《企业报关核验信息表》.xsl。", "TTPaymentImpl_0", "ebg-aqap-banks-nbb-opa"), "", "");
                    return new EBBankPayResponse(paymentInfos);
                }
                if(uploadResponse.getUploadState() == UploadState.FAIL){
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("附件上传失败！", "TTPaymentImpl_1", "ebg-aqap-banks-nbb-opa"), "", "");
                    return new EBBankPayResponse(paymentInfos);
                }
                data.put("fileUploadCodes", uploadResponse.getFileUploadCodes());
            }else if("02".equalsIgnoreCase(payMode)){
                // payMode "02" sends the booking time as estimateDate, formatted as year-month-day
                // with dashes.
                data.put("estimateDate", paymentInfo.getBookingTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            }
            // The currency is always sent as an ISO code, and the stored code is converted only
            // when CurrencyUtils does not already see it as ISO.
            boolean isoCurrency = CurrencyUtils.isISOCurrency(paymentInfo.getPayCurrency());
            data.put("remitCurCode", isoCurrency ? paymentInfo.getPayCurrency() : CurrencyUtils.convert2Iso(paymentInfo.getPayCurrency()));
            data.put("totalAmt", paymentInfo.getAmount());
            data.put("transAmt", paymentInfo.getAmount());
            data.put("subTransCode", "121100");
            data.put("goods", "");
            data.put("remitAcc", paymentInfo.getAccNo());
            // curRemitAmt is sent as plain text with no exponent notation, while totalAmt and
            // transAmt are given the amount object itself.
            data.put("curRemitAmt", paymentInfo.getAmount().toPlainString());
            // isAgent is "1" only when a proxy account number is present.
            data.put("isAgent",StringUtils.isEmpty(paymentInfo.getProxyAccNo()) ? "0" : "1");
            data.put("agentAcc",paymentInfo.getProxyAccNo());
            data.put("agentBankSwiftCode",paymentInfo.getProxyBankSwiftCode());
            data.put("rcvSettleType", "SWIFT");
            data.put("rcvBankCode", paymentInfo.getIncomeSwiftCode());
            data.put("rcvCountryCode",payeeCode.getNumberCode());
            data.put("rcvName", paymentInfo.getIncomeAccName());
            data.put("rcvAddress", paymentInfo.getIncomeAddress());
            data.put("rcvAcc", paymentInfo.getIncomeAccNo());
            data.put("costPayer", paymentInfo.getIncomeAccNo());
            // Fee type "01" means the payer bears the charges (OUR) and "02" means the beneficiary
            // does (BEN). Any other value, including null, shares them (SHA).
            if("01".equalsIgnoreCase(paymentInfo.getPayerFeeType())){
                data.put("costPayer", "OUR");
            }else if("02".equalsIgnoreCase(paymentInfo.getPayerFeeType())){
                data.put("costPayer", "BEN");
            }else{
                data.put("costPayer","SHA");
            }
            data.put("costAcc", paymentInfo.getPayerFeeAccNo());
            data.put("isFullPay", "1");
            data.put("paymentProp", getPaymentProp(paymentInfo.getPayAttribute()));
            data.put("contacts", paymentInfo.getApplyName());
            data.put("contactPhone", paymentInfo.getApplyPhone());
            data.put("payUnderFreeTax",paymentInfo.isBondGoodsFlag() ? "1" : "0");
            // The contract and invoice numbers are sent as a contractDtlList array with a single
            // entry.
            JSONArray easyContractDtl = new JSONArray();
            JSONObject easyContractDtlDto = new JSONObject();
            easyContractDtlDto.put("contractNo", paymentInfo.getContractNo());
            easyContractDtlDto.put("invoiceNo", paymentInfo.getInvoiceNo());
            easyContractDtl.add(easyContractDtlDto);
            data.put("contractDtlList", easyContractDtl);
            data.put("postscript", paymentInfo.getTxPostscript());
            reqStr.put("Data", data);
            ret = NBBUtil.send("tmsForex", "easyRemitSubmit", reqStr.toJSONString(), this.getBizDesc());
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }

        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");

        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");
        // "0000" means the bank accepted the submission, so the payment becomes SUBMITED with
        // retMsg as its message.
        if ("0000".equalsIgnoreCase(code)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, msg, "", "");
        } else {
            // A retCode listed in NBBUtil.retCodeMap is recorded as FAIL, except "9999", which
            // stays UNKNOWN. A code missing from the map is also UNKNOWN. In every case retMsg
            // goes into the last argument.
            if (NBBUtil.retCodeMap.containsKey(code)) {
                if("9999".equalsIgnoreCase(code)){
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, NBBUtil.retCodeMap.get(code), "", msg);
                }else{
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, NBBUtil.retCodeMap.get(code), "", msg);
                }
            }
            else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, NBBUtil.retCodeMap.get(code), "", msg);
            }
        }


        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String content) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "tmsForex/easyRemitSubmit";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("T/T 汇款提交", "", "ebg-aqap-banks-nbb-opa");
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The check ignores case, so "OVERSEAPAY" also matches.
        return "overseaPay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    /**
     * Maps a one-letter payment attribute to the bank's numeric paymentProp. For example, "M"
     * gives "1" and "A" gives "8", while null or any letter not listed gives an empty string.
     */
    public String getPaymentProp(String fromBiz) {
        Map<String, String> map = new HashMap<>(4);
        map.put("A", "8");
        map.put("D", "7");
        map.put("E", "6");
        map.put("M", "1");
        map.put("O", "4");
        map.put("S", "3");
        map.put("X", "5");
        return map.getOrDefault(fromBiz, "");
    }
}
