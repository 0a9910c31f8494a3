/*
 * Links the salary batch payment into the payment framework. pack sends the batch to PayPacker,
 * which also uploads the detail file. parse passes the reply to PayParser and returns the same
 * payment list with its new states. Results are then queried through SalaryQueryPayImpl.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.salary;

import java.io.InputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class SalaryPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Submission only sets SUBMITED or UNKNOWN. The final result of each payment comes from
        // this query class.
        return SalaryQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        // This is the same trade code that PayPacker writes into the request head.
        return "300002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "SalaryPayImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns false for every payment, whatever it contains.
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        return PayPacker.packPay(request.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PayParser.parsePay(paymentInfos, responseStr);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String recv(InputStream inputStream) {
        // The raw reply is first processed by TCommon.parseRecvMsg, so parse receives the result
        // of that call rather than the raw stream text.
        return TCommon.parseRecvMsg(super.recv(inputStream));
    }
}
