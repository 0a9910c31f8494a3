package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Bank interface of an account agreement apply (sign or cancel, by the request's apply type).
 */
public interface IApply extends IBankService<BankApplyRequest, EBBankApplyResponse, BankApplyRequest>, IBankServiceDesc {

    /**
     * The request is both the input and the third type parameter of the bank service, and goes to
     * doBiz unchanged.
     */
    default EBBankApplyResponse apply(BankApplyRequest request) {
        return doBiz(request);
    }
}
