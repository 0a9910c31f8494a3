/*
 * detail runs the bank service's doBiz on one letter-of-credit query request, with
 * QueryCreditRequest as the service's input type.
 */
package kd.ebg.aqap.business.credit.queryCredit.atomic;

import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailRequest;
import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailResponse;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditRequest;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Synchronous service contract for letter-of-credit queries.
 */
public interface ICreditDetail extends IBankService<BankQueryCreditDetailRequest, BankQueryCreditDetailResponse, QueryCreditRequest>, IBankServiceDesc {

    /**
     * This is a default method, so an implementation only has to supply doBiz.
     */
    default BankQueryCreditDetailResponse detail(BankQueryCreditDetailRequest request) {
        return doBiz(request);
    }
}
