/*
 * Implementations supply completeBusiImplInfo. appendData, the default entry point, only delegates
 * to it, so an override of appendData would bypass it.
 */
package kd.ebg.aqap.business.credit.queryCredit.atomic;

import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailRequest;
import kd.ebg.aqap.business.credit.queryCredit.bank.BankQueryCreditDetailResponse;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditRequest;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Preprocessing that fills in the implementation class before a letter-of-credit query is
 * dispatched.
 */
public interface ICreditDetailPretreat extends IBankService<BankQueryCreditDetailRequest, BankQueryCreditDetailResponse, QueryCreditRequest>, IBankServiceDesc {

    /**
     * Changes the client request in place and returns nothing.
     */
    void completeBusiImplInfo(QueryCreditRequest request);

    default void appendData(QueryCreditRequest request) {
        completeBusiImplInfo(request);
    }
}
