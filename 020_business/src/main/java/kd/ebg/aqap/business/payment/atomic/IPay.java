package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Sends a package of payments to the bank. match tells whether a payment goes through this
 * service; getBatchSize is how many payments one package may hold.
 */
public interface IPay extends IBankServiceDesc, IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo> {

    default EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    int getBatchSize();

    /**
     * The state query that goes with this payment service; null lets the query be chosen by
     * matching.
     */
    default Class<? extends IQueryPay> defaultQueryClass() {
        return null;
    }
}
