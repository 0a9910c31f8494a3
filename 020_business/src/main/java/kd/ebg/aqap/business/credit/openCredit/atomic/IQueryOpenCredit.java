/*
 * queryPay runs the bank service's doBiz on one request for submitted applications. match accepts
 * every detail, so an implementation turns no detail away.
 */
package kd.ebg.aqap.business.credit.openCredit.atomic;

import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailRequest;
import kd.ebg.aqap.business.credit.openCredit.bank.BankOpenCreditDetailResponse;
import kd.ebg.aqap.common.model.OpenCreditDetail;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Asks the bank for the state of submitted letter-of-credit applications.
 */
public interface IQueryOpenCredit extends IBankServiceDesc, IBankService<BankOpenCreditDetailRequest, BankOpenCreditDetailResponse, OpenCreditDetail> {

    default BankOpenCreditDetailResponse queryPay(BankOpenCreditDetailRequest request) {
        return doBiz(request);
    }

    /**
     * Returning true means this query is never skipped for a detail on grounds of its content.
     */
    @Override
    default boolean match(OpenCreditDetail detail) {
        return true;
    }
}
