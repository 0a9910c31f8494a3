/*
 * Asks the bank for the status of a corporate payment already submitted by CompanyPayImpl. pack
 * builds a transaction-200205 query through QueryPayPacker, and recv passes the raw reply through
 * TCommon.parseRecvMsg. parse then lets QueryPayParser set a final or pending state on the
 * request's PaymentInfo objects, which are returned in the response.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.company;

import java.io.InputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 对公支付查询
 */
public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        // QueryPayPacker queries only the first payment in the list, so each batch is held to one
        // payment.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "200205";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询流水状态", "CompanyQueryPayImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        return QueryPayPacker.packQueryPay(request.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        QueryPayParser.parseQueryPay(paymentInfos, responseStr);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String recv(InputStream inputStream) {
        return TCommon.parseRecvMsg(super.recv(inputStream));
    }
}
