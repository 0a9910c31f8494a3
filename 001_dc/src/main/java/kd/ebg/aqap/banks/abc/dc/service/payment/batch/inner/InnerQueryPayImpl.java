/*
 * Queries the result of a batch-platform batch. pack turns the request's payments into one IBAQ01
 * query. parse passes those payments, the answer and the request's business sequence id to
 * QueryBatchPayParser, then returns the same payment list.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.batch.inner;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.QueryBatchPayPacker;
import kd.ebg.aqap.banks.abc.dc.service.payment.batch.QueryBatchPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

/**
 * Result of a batch sent through the batch platform (IBBF02, IBBF01), asked by its batch number
 * (IBAQ01); the records' states come in the result file.
 */
public class InnerQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // At most 500 payments go into one query.
        return 500;
    }

    @Override
    public String pack(BankPayRequest request) {
        return QueryBatchPayPacker.packQueryIBAQ01BatchString(request.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // The parser's result is not used; the response wraps request.getPaymentInfos(), so states
        // must be written onto those same payment objects.
        QueryBatchPayParser.parseQueryBatchPayString(request.getPaymentInfoAsArray(), responseStr, request.getHeader().getBizSeqID());
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "IBAQ01";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量平台批次查询（IBAQ01）", "InnerQueryPayImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }
}
