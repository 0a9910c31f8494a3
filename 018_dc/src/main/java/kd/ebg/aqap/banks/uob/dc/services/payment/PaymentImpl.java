/*
 * Sends a single transfer to the bank's payment endpoint and records whether the bank accepted it.
 * pack signs a payload built from the request's only PaymentInfo, using its bank detail sequence
 * id as paymentRef. parse marks the payment failed when either the answer's code or its status
 * refuses it, and otherwise marks it submitted. QueryPayImpl, returned by defaultQueryClass, later
 * asks for the final status under the same reference.
 */
package kd.ebg.aqap.banks.uob.dc.services.payment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.utils.UobApi;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * One transfer per request (payments); the bank accepts it and settles it later, which
 * QueryPayImpl reads back under the same payment reference, the bank detail sequence id.
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // A batch size of one matches pack, which reads only the first PaymentInfo of the request.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        JSONObject payload = new JSONObject(true);
        // paymentRef is the key that QueryPayImpl sends to the status endpoint, so both must use
        // the same sequence id stored on the payment.
        payload.put("paymentRef", info.getBankDetailSeqID());
        payload.put("debitAccountNo", info.getAccNo());
        payload.put("debitAccountName", info.getAccName());
        payload.put("currency", info.getCurrency());
        // toPlainString avoids exponent notation: an amount of 1E+3 is sent as "1000".
        payload.put("amount", info.getAmount().toPlainString());
        payload.put("beneficiaryAccountNo", info.getIncomeAccNo());
        payload.put("beneficiaryName", info.getIncomeAccName());
        payload.put("beneficiaryBankName", info.getIncomeBankName());
        payload.put("beneficiaryBankCode", info.getIncomeCnaps());
        payload.put("purpose", info.getExplanation());
        return UobApi.sign(payload);
    }

    /**
     * An accepted transfer waits for the status query; a refused one, by its code or its status,
     * has failed.
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        JSONObject json = JSON.parseObject(response);
        String code = json.getString("code");
        String message = json.getString("message");
        // Unlike the balance and detail services, a non-success code here does not throw; it marks
        // every payment of the request failed, with the bank's message and code.
        if (!UobApi.SUCCESS.equals(code)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, message, code, message);
            return new EBBankPayResponse(infos);
        }
        JSONObject data = json.getJSONObject("data");
        String status = data.getString("status");
        // Any status other than REJECTED, an unknown one included, counts as accepted and leaves
        // the outcome to the status query.
        if ("REJECTED".equals(status)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, data.getString("reasonText"), data.getString("reasonCode"), data.getString("reasonText"));
        } else {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理。", "PaymentImpl_0", "ebg-aqap-banks-uob-dc"), status, message);
        }
        return new EBBankPayResponse(infos);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        UobApi.configFactory(factory, "/api/v1/payments");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Every payment matches, so this class takes each payment sent to this bank whatever its
        // kind.
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "payments";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账付款", "PaymentImpl_1", "ebg-aqap-banks-uob-dc");
    }
}
