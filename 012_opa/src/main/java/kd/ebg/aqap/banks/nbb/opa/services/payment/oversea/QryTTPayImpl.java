/*
 * Asks the bank for the state of one T/T remittance and maps the returned transState onto the
 * payment state. doBiz first initialises the SDK for the request's customer. It then sends custId
 * and the payment's bank batch sequence ID as serialNo to tmsForex/easyRemitQuery and reads
 * retCode and transState from the reply's Data object. Only a "0000" retCode leads to a state
 * taken from transState. Any other code marks the payment UNKNOWN and throws.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.oversea;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class QryTTPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QryTTPayImpl.class);

    @Override
    public int getBatchSize() {
        // One payment per query, which is why doBiz reads only the first element of the list.
        return 1;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String ret;
        try {
            NBBUtil.initSdk(request.getHeader().getCustomerID());
            String custId = RequestContextUtils.getBankParameterValue("custId");
            JSONObject reqStr = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId", custId);
            data.put("serialNo", paymentInfo.getBankBatchSeqID());
            reqStr.put("Data", data);
            ret = NBBUtil.send("tmsForex", "easyRemitQuery", reqStr.toJSONString(), this.getBizDesc());
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");
        String code = retData.getString("retCode");
        String status = retData.getString("transState");
        if ("0000".equalsIgnoreCase(code)) {
            // transState "0" is the only value that yields SUCCESS. "-2", "-3" and "2" are checked
            // next and yield FAIL.
            if ("0".equalsIgnoreCase(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", code,  "");
            } else {
                if ("-2".equalsIgnoreCase(status) || "-3".equalsIgnoreCase(status) || "2".equalsIgnoreCase(status)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", code,  "");
                } else if (Integer.parseInt(status) > 10 && Integer.parseInt(status) < 95) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("该笔交易待审批。", "QrySinglePayImpl_0", "ebg-aqap-banks-nbb-opa"), "",  "");
                } else if ("1".equalsIgnoreCase(status) || "7".equalsIgnoreCase(status) || "95".equalsIgnoreCase(status)){
                    // "1", "7" and "95" stay SUBMITED, with the description taken from
                    // NBBUtil.statusMap.
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, NBBUtil.statusMap.get(status), "",  "");
                }else {
                    // Any other transState is left UNKNOWN with its statusMap description, or with
                    // empty text when the map has no entry for it.
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, NBBUtil.statusMap.getOrDefault(status, ""), "",  "");
                }
            }
            return new EBBankPayResponse(paymentInfos);
        }
        // The payment is marked UNKNOWN with the bank's retCode before the exception is thrown.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("T/T汇款交易状态查询接口请求出错，银行返回RetCode为%1$s,返回错误信息为%2$s", "", "ebg-aqap-banks-nbb-opa"), code, ""), code, "");
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("T/T汇款交易状态查询接口请求出错，银行返回RetCode为%1$s,返回错误信息为%2$s", "", "ebg-aqap-banks-nbb-opa"), code, ""));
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
        return "tmsForex/easyRemitQuery";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("T/T汇款交易状态查询接口", "", "ebg-aqap-banks-nbb-opa");
    }
}
