/*
 * Asks the bank for the final state of one transfer, using the payment reference that PaymentImpl
 * sent, and writes that state onto the payment. A non-success code leaves the state unknown.
 * Status COMPLETED becomes success, REJECTED becomes failure with the bank's reason, and any other
 * status keeps the payment submitted.
 */
package kd.ebg.aqap.banks.uob.dc.services.payment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.utils.UobApi;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * Status of a transfer by its payment reference (payments/status): COMPLETED, REJECTED or still
 * PENDING.
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per query, since pack reads only the first payment's reference.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        JSONObject payload = new JSONObject(true);
        payload.put("paymentRef", request.getPaymentInfos().get(0).getBankDetailSeqID());
        return UobApi.sign(payload);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        JSONObject json = JSON.parseObject(response);
        String code = json.getString("code");
        if (!UobApi.SUCCESS.equals(code)) {
            // the bank could not tell: the payment stays to be queried again
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, json.getString("message"), code, json.getString("message"));
            return new EBBankPayResponse(infos);
        }
        JSONObject data = json.getJSONObject("data");
        String status = data.getString("status");
        // The reason fields are read for every status but used only when the payment was rejected.
        String reasonCode = data.getString("reasonCode");
        String reasonText = data.getString("reasonText");
        if ("COMPLETED".equals(status)) {
            // The status itself is passed as both the bank code and the message, for example
            // "COMPLETED" for each.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功。", "QueryPayImpl_0", "ebg-aqap-banks-uob-dc"), status, status);
        } else if ("REJECTED".equals(status)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, reasonText, reasonCode, reasonText);
        } else {
            // PENDING and any unrecognised status end up here, again with the status as both code
            // and message.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中。", "QueryPayImpl_1", "ebg-aqap-banks-uob-dc"), status, status);
        }
        return new EBBankPayResponse(infos);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        UobApi.configFactory(factory, "/api/v1/payments/status");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "payments/status";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账结果查询", "QueryPayImpl_2", "ebg-aqap-banks-uob-dc");
    }
}
