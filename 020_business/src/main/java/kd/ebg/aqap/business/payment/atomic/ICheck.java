package kd.ebg.aqap.business.payment.atomic;

import java.util.List;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.Rule;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * A bank's own checks of a payment before it is routed; each rule tells whether it passed and
 * what to say if not.
 */
public interface ICheck extends IBankServiceDesc, IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo> {

    List<Rule> check(PaymentInfo info);
}
