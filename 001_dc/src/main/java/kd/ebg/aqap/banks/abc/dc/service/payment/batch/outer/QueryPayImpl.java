/*
 * Queries the outcome of an IBBF23 batch under query code IBAQ06. pack builds the query from the
 * request's payments, and parse lets QueryBatchPayParser update those payments in place before
 * returning them.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch.outer;

import kd.ebg.aqap.banks.abc.dc.service.payment.batch.QueryBatchPayPacker;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.QueryBatchPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

/**
 * This class is match to PaymentImpl
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return QueryBatchPayPacker.packQueryIBAQ06BatchString(bankPayRequest.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        String bizSeqId = bankPayRequest.getHeader().getBizSeqID();
        // The header's business sequence id is passed along with the reply, and the payments are
        // updated through the array and returned via the list that holds the same objects.
        QueryBatchPayParser.parseQueryBatchPayString(bankPayRequest.getPaymentInfoAsArray(), responseStr, bizSeqId);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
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
