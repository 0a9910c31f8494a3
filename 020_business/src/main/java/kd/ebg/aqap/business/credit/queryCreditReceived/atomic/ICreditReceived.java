/*
 * Declares the received-credit query as a bank service over the bank-level request and response
 * types, with default detail and async behaviour.
 */
package kd.ebg.aqap.business.credit.queryCreditReceived.atomic;

import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailRequest;
import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailResponse;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditReceivedRequest;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface ICreditReceived extends IBankService<BankQueryCreditReceivedDetailRequest, BankQueryCreditReceivedDetailResponse, QueryCreditReceivedRequest>, IBankServiceDesc {
    /**
     * detail forwards to doBiz and casts the result to the query response type.
     */
    default BankQueryCreditReceivedDetailResponse detail(BankQueryCreditReceivedDetailRequest request) {
        return (BankQueryCreditReceivedDetailResponse)this.doBiz(request);
    }

    /**
     * Reports the service as not asynchronous.
     */
    default boolean async() {
        return false;
    }
}
