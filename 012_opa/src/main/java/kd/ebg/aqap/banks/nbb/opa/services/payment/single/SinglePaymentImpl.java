/*
 * Submits one payment as a single transfer and records whether the bank accepted it. doBiz starts
 * the SDK for the customer and takes corpCode from BankBusinessConfig for the paying account,
 * falling back to the "corpCode" bank parameter. It builds Data with payer, payee, purpose and
 * amount, and sends it. "0000" only marks the payment SUBMITED; defaultQueryClass names
 * QrySinglePayImpl to settle the final result. match accepts only payments whose sub-business type
 * is "pay" and whose total count is 1.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.single;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class SinglePaymentImpl extends AbstractPayImpl implements IPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SinglePaymentImpl.class);

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // The query class used later to turn a SUBMITED payment into success, failure or another
        // state.
        return QrySinglePayImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String ret;
        try {
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            String custId = RequestContextUtils.getBankParameterValue("custId");
            // The account-level code from BankBusinessConfig wins; only an empty result falls back
            // to the bank parameter.
            String corpCode = BankBusinessConfig.getCode(request.getAcnt().getAccNo());
            if (StringUtils.isEmpty(corpCode)) {
                corpCode = RequestContextUtils.getBankParameterValue("corpCode");
            }
            JSONObject reqStr = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId", custId);
            // serialNo carries this payment's bank batch sequence ID.
            data.put("serialNo", paymentInfo.getBankBatchSeqId());
            data.put("corpCode", corpCode);
            data.put("rcvAcc", paymentInfo.getIncomeAccNo());
            data.put("payAcc", paymentInfo.getAccNo());
            data.put("rcvBankName", paymentInfo.getIncomeBankName());
            data.put("rcvName", paymentInfo.getIncomeAccName());
            data.put("purpose", paymentInfo.getExplanation());
            // amt is put into the JSON as the amount object itself and serialised by fastjson.
            data.put("amt", paymentInfo.getAmount());
            reqStr.put("Data", data);
            ret = NBBUtil.send("singleTransfer", "singleTransfer", reqStr.toJSONString(), getBizDesc());
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }

        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");
        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");

        if ("0000".equalsIgnoreCase(code)) {
            // "0000" means the bank accepted the request, not that funds moved, hence SUBMITED
            // rather than SUCCESS.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, msg, "", "");
        } else if (NBBUtil.retCodeMap.containsKey(code)) {
            // Among codes known to NBBUtil.retCodeMap, only "9999" leaves the state UNKNOWN and
            // every other known code is FAIL. The map's text is the message and the bank's retMsg
            // is the last argument.
            if ("9999".equalsIgnoreCase(code)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, NBBUtil.retCodeMap.get(code), "", msg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, NBBUtil.retCodeMap.get(code), "", msg);
            }
        } else {
            // A code missing from retCodeMap throws without setting any payment state.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("单笔转账接口请求返回未知的银行RetCode码，RetCode为%1$s,返回错误信息为%2$s", "SinglePaymentImpl_2", "ebg-aqap-banks-nbb-opa", new Object[0]), code, msg));
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "singleTransfer/singleTransfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔支付", "SinglePaymentImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The type check ignores case, so "PAY" with totalCount 1 matches, while any totalCount
        // other than 1 does not.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.getTotalCount() == 1;
    }
}
