/*
 * This is the bank plug-in contract for payment-state queries; queryPay runs the service's doBiz,
 * and QueryPayMethod splits pending payments into requests of at most getBatchSize, using 1 when
 * it returns less.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Asks the bank for the state of submitted payments.
 */
public interface IQueryPay extends IBankServiceDesc, IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo> {

    default EBBankPayResponse queryPay(BankPayRequest request) {
        return doBiz(request);
    }

    int getBatchSize();

    /**
     * Every payment matches unless a plug-in overrides this.
     */
    @Override
    default boolean match(PaymentInfo paymentInfo) {
        return true;
    }
}
