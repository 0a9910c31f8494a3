/*
 * Asks the bank for the status of one payment per request: getBatchSize asks for requests of a
 * single payment, pack builds the query message from the first entry of the request's payment
 * array through ABC_DC_QueryPacker, and parse gives the bank's answer for that same entry to
 * ABC_DC_QueryParser. The payment object is what the two steps share.
 */
package kd.ebg.aqap.banks.abc.dc.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_QueryPacker;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_QueryParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

/**
 * Status of a single payment (CQRT71, or CQRT04 as the bank setting chooses).
 */
public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // Both pack and parse read only index 0 of the payment array.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "CQRT71,CQRT04";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔付款状态查询", "CompanyQueryPayImpl_0", "ebg-aqap-banks-abc-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        return ABC_DC_QueryPacker.packPaystate(request.getPaymentInfoAsArray()[0]);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // The parser's result is not kept; the response carries the request's own payment list,
        // whose first entry the parser was given.
        ABC_DC_QueryParser.parsePaymentState(request.getPaymentInfoAsArray()[0], responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
