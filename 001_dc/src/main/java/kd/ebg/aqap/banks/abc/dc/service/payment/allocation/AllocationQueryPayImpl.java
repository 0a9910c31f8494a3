/*
 * Queries the status of one allocation payment. pack refuses batches and builds the query through
 * ABC_DC_QueryPacker.packPaystate. parse lets ABC_DC_QueryParser.parsePaymentState set the outcome
 * on the first PaymentInfo, then returns the request's own list.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.allocation;

import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_QueryPacker;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_QueryParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public class AllocationQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "chen ming";
    }

    @Override
    public String getBizCode() {
        // Three transaction codes are returned as one comma-separated string.
        return "CQRA61,CQRT71,CQRT04";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同步付款", "AllocationQueryPayImpl_0",
                "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // A second payment throws rather than being dropped. parse relies on this and reads index
        // 0 without checking the length.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行的查询异常交易结果 (CQRT04交易)不支持批量。", "AllocationQueryPayImpl_1",
                    "ebg-aqap-banks-abc-dc", new Object[0]));
        }
        return ABC_DC_QueryPacker.packPaystate(paymentInfos[0]);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // Whatever state the parser sets on the first payment is carried back through the
        // request's list, because no new PaymentInfo objects are made here.
        ABC_DC_QueryParser.parsePaymentState(request.getPaymentInfoAsArray()[0], responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
