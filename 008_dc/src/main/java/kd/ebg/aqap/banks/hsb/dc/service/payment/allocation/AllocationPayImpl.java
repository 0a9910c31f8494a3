/*
 * Sends a single-item fund allocation transfer as bank transaction 300216. pay hands the request
 * to the inherited doBiz, which works through this class's hooks: pack builds the body with the
 * allocation PayPacker, configFactory sets form-encoded GBK headers, and parse maps the reply with
 * the allocation PayParser. Status follow-up goes to AllocationQueryPayImpl, which
 * defaultQueryClass returns.
 */
package kd.ebg.aqap.banks.hsb.dc.service.payment.allocation;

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
 * 归集资金划拨(300216)
 *
 * @Description: 归集资金划拨
 */
public class AllocationPayImpl extends AbstractPayImpl implements IPay {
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
        return AllocationQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }


    @Override
    public String getBizCode() {
        return "300216";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("徽商银行归集资金划拨", "AllocationPayImpl_0", "ebg-aqap-banks-hsb-dc");

    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Because && binds tighter than ||, a sub type of pay_for_capital_allocation matches on
        // its own, while a plain pay sub type matches only when UseConvertor.isTransfer also
        // holds; such a transfer, if not individual, also satisfies CompanyPayImpl.match.
        return "pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType()) ||
                "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && UseConvertor.isTransfer(paymentInfo);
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
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
        connectionFactory.setHttpHeader("Content-Encoding", "GBK");
    }
}
