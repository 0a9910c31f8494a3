/*
 * Submits a single outgoing corporate payment to the bank and records the bank's immediate reply.
 * pack turns the request's payments into a transaction-300001 message through PayPacker. recv runs
 * the raw reply through TCommon.parseRecvMsg, and parse hands that text to PayParser. PayParser
 * writes the state onto the same PaymentInfo objects, which are then wrapped in the response.
 * Later outcomes are looked up by CompanyQueryPayImpl, which is named as the default query class.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.company;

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

/**
 * 对公付款
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // PayPacker reads only the first payment of a request, so each request must carry exactly
        // one payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "300001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对外支付;根据bank_flag确认同行|跨行;", "CompanyPayImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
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
        return TCommon.parseRecvMsg(super.recv(inputStream));
    }
}
