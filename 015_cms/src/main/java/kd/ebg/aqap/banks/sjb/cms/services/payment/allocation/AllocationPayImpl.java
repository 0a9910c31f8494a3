/*
 * Sends a single capital-allocation transfer to the bank. pack builds the request through
 * PayPacker, recv unwraps the raw reply with TCommon.parseRecvMsg, and parse hands the reply to
 * PayParser, which writes the state onto the request's own PaymentInfo objects. Status follow-up
 * is handled by AllocationQueryPayImpl.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.allocation;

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

public class AllocationPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // One payment per request; PayPacker reads only the first entry of the list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AllocationQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "300216";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("资金划拨", "AllocationPayImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]);
    }

    /**
     * Returning false keeps this class out of matching; it is reached when the pretreatment step
     * names it as the implementation class.
     */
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
    	// PayParser updates these objects in place, and the response wraps the same list, so the
    	// new states show up in the result.
    	List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PayParser.parsePay(paymentInfos, responseStr);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String recv(InputStream inputStream) {
        return TCommon.parseRecvMsg(super.recv(inputStream));
    }

}
