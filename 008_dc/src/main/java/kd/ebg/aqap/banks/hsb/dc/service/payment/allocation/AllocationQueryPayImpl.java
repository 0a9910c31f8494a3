/*
 * Queries the status of an allocation transfer with transaction 200205, reusing the company
 * package's QueryPayPacker and QueryPayParser, so allocation transfers and outward payments share
 * one query request and reply format. queryPay hands the request to the inherited doBiz, which
 * relies on pack, configFactory and parse below; AllocationPayImpl names this class as its default
 * query.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsb.dc.service.payment.company.QueryPayPacker;
import kd.ebg.aqap.banks.hsb.dc.service.payment.company.QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 归集资金划拨
 */
public class AllocationQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public EBBankPayResponse queryPay(BankPayRequest bankPayRequest) {
        return doBiz(bankPayRequest);
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }


    @Override
    public String getBizCode() {
        // Same 200205 code as CompanyQueryPayImpl, even though the payment being checked was sent
        // as 300216.
        return "200205";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询交易流水状态。", "AllocationQueryPayImpl_0", "ebg-aqap-banks-hsb-dc");

    }
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return QueryPayPacker.packQueryPay(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String tel) {
        return QueryPayParser.parseQueryPay(bankPayRequest.getPaymentInfos(), tel);
    }
    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // These headers match the ones set for the 300216 payment itself.
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
        connectionFactory.setHttpHeader("Content-Encoding", "GBK");
    }

}
