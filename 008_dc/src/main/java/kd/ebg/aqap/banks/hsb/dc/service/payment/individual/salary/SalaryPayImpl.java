/*
 * Connects the salary batch payment, trade code 300002, to the framework's payment flow. pay
 * passes the request to the inherited doBiz, pack builds the message with PayPacker, parse reads
 * the submission reply with PayParser, and SalaryQueryPayImpl is named as the class that queries
 * the result. match decides which payments go this way, and configFactory sets the HTTP headers
 * for the bank connection.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.individual.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 代发工资
 * 交易代码 300002
 */
public class SalaryPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        return "300002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资 (300002交易)", "SalaryPayImpl_0",
                "ebg-aqap-banks-hsb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // && binds tighter than ||, so a payment matches when its sub type is "pay_for_salary", or
        // when it is "pay" and UseConvertor.isSalary accepts it.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) ||
                "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && UseConvertor.isSalary(paymentInfo);
    }

    @Override
    public String pack(BankPayRequest request) {
        return PayPacker.packPay(request.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return PayParser.parsePay(request.getPaymentInfos(), responseStr);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Sets a form-urlencoded content type and a GBK content encoding header on the factory
        // used to reach the bank.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("Content-Encoding", "GBK");
    }
}
