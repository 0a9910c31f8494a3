/*
 * Sends a single-item outward corporate payment as bank transaction 300001. pay delegates to the
 * inherited doBiz, which uses pack with the company PayPacker, configFactory for form-encoded GBK
 * headers, and parse with the company PayParser. CompanyQueryPayImpl is named as the query that
 * follows up on the status.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 对外支付(300001)
 *
 * @Description: 对外支付
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {
    @Override
    public EBBankPayResponse pay(BankPayRequest bankPayRequest) {
        return doBiz(bankPayRequest);
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }


    @Override
    public String getBizCode() {
        return "300001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对外支付 (300001交易)", "CompanyPayImpl_0", "ebg-aqap-banks-hsb-dc");

    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Only the plain pay sub type for non-individual payments matches here; individual
        // payments and other sub types such as pay_for_capital_allocation do not.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !paymentInfo.getIndividual();
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return PayPacker.packPay(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String tel) {
        return PayParser.parsePay(bankPayRequest.getPaymentInfos(), tel);
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        // The same two headers are set by every pay and query class in these packages.
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
        connectionFactory.setHttpHeader("Content-Encoding", "GBK");
    }
}
