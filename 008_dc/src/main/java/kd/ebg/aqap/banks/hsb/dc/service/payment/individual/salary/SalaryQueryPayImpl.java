/*
 * Handles the salary payment result detail query, bank transaction 200201. queryPay passes the
 * request to the inherited doBiz. pack builds the outgoing message from the request's payment
 * infos, and parse reads the raw response text together with those same payment infos.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.individual.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class SalaryQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    public EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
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
        return "200201";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资结果明细查询(200201交易)", "SalaryQueryPayImpl_0", "ebg-aqap-banks-hsb-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        return QueryPayPacker.packQueryPay(request.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // parse gets the same payment info list that pack used, along with the bank's raw reply
        // string.
        return QueryPayParser.parseQueryPay(request.getPaymentInfos(), responseStr);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The request body is sent form-urlencoded, and a Content-Encoding header with the value
        // GBK is added beside it.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("Content-Encoding", "GBK");
    }
}
