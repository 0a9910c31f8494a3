/*
 * Queries the status of one CFRT73 payment. pack refuses more than one PaymentInfo and builds the
 * query with ABC_DC_QueryPacker.packPaystate. parse passes the reply to
 * ABC_DC_QueryParser.parsePaymentState, which updates the first payment before the request's list
 * is wrapped in the response. IncomePayImpl names this class as its default query class.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.income;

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

public class IncomeQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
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
        return "zhang san";
    }

    @Override
    public String getBizCode() {
        // Three business codes are returned as one comma-separated string, while the description
        // mentions only CQRT04.
        return "CQRA61,CQRT71,CQRT04";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同步:查询异常交易结果 (CQRT04交易)",
                "IncomeQueryPayImpl_0", "ebg-aqap-banks-abc-dc");
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // With zero payments this check passes, and paymentInfos[0] then throws
        // ArrayIndexOutOfBoundsException.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行的查询异常交易结果 (CQRT04交易)不支持批量。",
                    "IncomeQueryPayImpl_1", "ebg-aqap-banks-abc-dc"));
        }

        return ABC_DC_QueryPacker.packPaystate(paymentInfos[0]);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // Only the first payment receives the parsed state, which depends on the single-payment
        // limit in pack.
        ABC_DC_QueryParser.parsePaymentState(request.getPaymentInfoAsArray()[0], responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
