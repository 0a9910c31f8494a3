/*
 * Queries the status of batches sent by PaymentImpl, using business code IBAQ06. It packs the
 * query from the request's payments and passes the reply, together with the request's business
 * sequence ID, to QueryBatchPayParser.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch.other;

import kd.ebg.aqap.banks.abc.dc.service.payment.batch.QueryBatchPayPacker;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.QueryBatchPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay{

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public String pack(BankPayRequest request) {
        return QueryBatchPayPacker.packQueryIBAQ06BatchString(request.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response)
    {
        String reqSeqID = request.getHeader().getBizSeqID();
        // The parser gets the request's own payment objects, and the response wraps the same list,
        // so any results have to be recorded on those shared objects.
        QueryBatchPayParser.parseQueryBatchPayString(request.getPaymentInfoAsArray(),response,reqSeqID);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        // The developer and the description are both left null.
        return null;
    }

    @Override
    public String getBizCode() {
        return "IBAQ06";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
