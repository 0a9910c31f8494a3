/*
 * Links the salary result query into the payment framework. QueryPayPacker builds the request, and
 * QueryPayParser sets the state of each payment from the reply. The same list is returned in the
 * response.
 */
package kd.ebg.aqap.banks.sjb.cms.services.payment.salary;

import java.io.InputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.sjb.cms.utils.TCommon;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class SalaryQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {


    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This is the same trade code that QueryPayPacker writes into the request head.
        return "200201";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资结果明细查询。", "SalaryQueryPayImpl_0", "ebg-aqap-banks-sjb-cms", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        return QueryPayPacker.packQueryPay(request.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The states are set on the request's own PaymentInfo objects, and those objects are what
        // the response carries.
        QueryPayParser.parseQueryPay(paymentInfos, responseStr);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String recv(InputStream inputStream) {
        // The reply goes through the same TCommon.parseRecvMsg step as the payment reply before
        // QueryPayParser parses it.
        return TCommon.parseRecvMsg(super.recv(inputStream));
    }
}
