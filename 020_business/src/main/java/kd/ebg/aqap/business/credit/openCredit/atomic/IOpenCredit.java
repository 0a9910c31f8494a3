package kd.ebg.aqap.business.credit.openCredit.atomic;

import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailRequest;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailResponse;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Sends a package of letter-of-credit applications to the bank; getBatchSize is how many one
 * package may hold.
 */
public interface IOpenCredit extends IBankServiceDesc, IBankService<BankOpenCreditDetailRequest, BankOpenCreditDetailResponse, OpenCreditDetail> {

    /**
     * Adds nothing to doBiz; both run the same path.
     */
    default BankOpenCreditDetailResponse pay(BankOpenCreditDetailRequest request) {
        return doBiz(request);
    }

    int getBatchSize();

    /**
     * The state query that goes with this service; null lets the query be chosen by sub-business
     * type.
     */
    default Class<? extends IQueryOpenCredit> defaultQueryClass() {
        return null;
    }

    @Override
    default boolean match(OpenCreditDetail detail) {
        // Matches every detail, unless an implementation overrides this.
        return true;
    }
}
