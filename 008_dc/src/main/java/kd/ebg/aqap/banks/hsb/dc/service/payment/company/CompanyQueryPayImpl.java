/*
 * Queries the status of a 300001 outward payment with transaction 200205. queryPay passes the
 * request to the inherited doBiz, which builds the body with QueryPayPacker, sends it with the
 * headers from configFactory and maps the reply through QueryPayParser. Its settings match
 * AllocationQueryPayImpl apart from the description text.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 对外支付
 */
public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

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
        return "200205";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询企业交易流水状态 (200205交易)", "CompanyQueryPayImpl_0", "ebg-aqap-banks-hsb-dc");

    }
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // The packer accepts at most one payment and needs its submit success time, so a query
        // works only for a single payment whose submission time is set.
        return QueryPayPacker.packQueryPay(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String tel) {
        return QueryPayParser.parseQueryPay(bankPayRequest.getPaymentInfos(), tel);
    }
    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
        connectionFactory.setHttpHeader("Content-Encoding", "GBK");
    }

}
