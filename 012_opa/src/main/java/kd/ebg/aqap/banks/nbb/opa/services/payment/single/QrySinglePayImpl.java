/*
 * Queries the bank for the outcome of one earlier transfer and maps the returned status onto the
 * payment's state. doBiz starts the bank SDK for the request's customer and reads custId from the
 * bank parameters. It sends custId and the payment's bank batch sequence ID as serialNo, then
 * reads the Data object of the reply. A retCode of "0000" leads to status mapping and a response.
 * Any other code marks the payments UNKNOWN and then throws. pack and parse return null, because
 * doBiz builds and reads the message itself.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.single;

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

public class QrySinglePayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QrySinglePayImpl.class);

    @Override
    public int getBatchSize() {
        // One payment per query; doBiz reads only index 0 of the list.
        return 1;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Only this first payment's serial number is sent, but every state set below is applied to
        // the whole list.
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
            // A failure in SDK setup, parameter lookup or sending is logged and rethrown as a
            // service exception, so the parsing below only runs when a reply string exists.
            ret = NBBUtil.send("singleTransfer", "querySingleTransferResult", reqStr.toJSONString(), getBizDesc());
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        JSONObject retJson = JSONObject.parseObject(ret);
        // retCode and retMsg sit inside the Data object of the reply, not at its top level.
        JSONObject retData = retJson.getJSONObject("Data");
        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");
        if ("0000".equalsIgnoreCase(code)) {
            JSONObject transferDtl = retData.getJSONObject("transferDtl");
            String status = transferDtl.getString("status");
            // Status checks run in this order: "0" is success; "-2", "-3" and "2" are failure;
            // values from 11 to 94 await approval; "1", "3", "7" and "95" are submitted; anything
            // else is UNKNOWN if NBBUtil.statusMap knows it, otherwise an exception.
            if ("0".equalsIgnoreCase(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, msg, "", "");
            } else if ("-2".equalsIgnoreCase(status) || "-3".equalsIgnoreCase(status) || "2".equalsIgnoreCase(status)) {
                // The bank's errDesc is passed both as the state message and as the last argument.
                String desc = transferDtl.getString("errDesc");
                logger.error("交易失败,",desc);
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, desc, "", desc);
            } else if (Integer.parseInt(status) > 10 && Integer.parseInt(status) < 95) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("该笔交易待审批。", "QrySinglePayImpl_0", "ebg-aqap-banks-nbb-opa", new Object[0]), "", msg);
            } else if ("1".equalsIgnoreCase(status) || "3".equalsIgnoreCase(status) || "7".equalsIgnoreCase(status) || "95".equalsIgnoreCase(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, NBBUtil.statusMap.get(status), "", msg);
            } else {
                if (!NBBUtil.statusMap.containsKey(status)) {
                    throw EBExceiptionUtil.serviceException(
                            String.format(ResManager.loadKDString("单笔查证接口请求出错，银行返回未知的状态码。", "QrySinglePayImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]), status));
                }
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, NBBUtil.statusMap.get(status), "", msg);
            }
            return new EBBankPayResponse(paymentInfos);
        }
        // For a non-"0000" code the payments are marked UNKNOWN with the code and message, and
        // then an exception is still thrown, so no response object is returned.
        EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("单笔查证接口请求出错，银行返回RetCode为%1$s,返回错误信息为%2$s", "QrySinglePayImpl_4", "ebg-aqap-banks-nbb-opa", new Object[0]), code, msg), code, msg);
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("单笔查证接口请求出错，银行返回RetCode为%1$s,返回错误信息为%2$s", "QrySinglePayImpl_4", "ebg-aqap-banks-nbb-opa", new Object[0]), code, msg));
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
        return "singleTransfer/querySingleTransferResult";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔支付查证", "QrySinglePayImpl_3", "ebg-aqap-banks-nbb-opa", new Object[0]);
    }
}
