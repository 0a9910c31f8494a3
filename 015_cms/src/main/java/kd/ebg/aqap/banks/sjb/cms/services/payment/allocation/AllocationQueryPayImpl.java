/*
 * Asks the bank for the status of an allocation transfer that was already sent, one payment at a
 * time. QueryPayPacker builds the query, recv unwraps the reply through TCommon.parseRecvMsg, and
 * QueryPayParser sets the returned status on the request's PaymentInfo list, which the response
 * then wraps.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.allocation;

import java.io.InputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class AllocationQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // QueryPayPacker reads only the first payment, so the batch size has to stay at 1.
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
        return ResManager.loadKDString("查询流水状态", "AllocationQueryPayImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        return QueryPayPacker.packQueryPay(request.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
    	// parseQueryPay changes these objects in place; the response carries the same list back.
    	List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        QueryPayParser.parseQueryPay(paymentInfos, responseStr);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String recv(InputStream inputStream) {
        return TCommon.parseRecvMsg(super.recv(inputStream));
    }

}
