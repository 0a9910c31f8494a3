/*
 * Declares the pretreatment step that fills in the implementation details on a received-credit
 * query request.
 */
package kd.ebg.aqap.business.credit.queryCreditReceived.atomic;

import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailRequest;
import kd.ebg.aqap.business.credit.queryCreditReceived.bank.BankQueryCreditReceivedDetailResponse;
import kd.ebg.aqap.common.entity.biz.credit.QueryCreditReceivedRequest;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface ICreditReceivedPretreat extends IBankService<BankQueryCreditReceivedDetailRequest, BankQueryCreditReceivedDetailResponse, QueryCreditReceivedRequest>, IBankServiceDesc {
    void completeBusiImplInfo(QueryCreditReceivedRequest request);

    /**
     * appendData does no work of its own and only delegates to completeBusiImplInfo.
     */
    default void appendData(QueryCreditReceivedRequest creditDetailRequest) {
        this.completeBusiImplInfo(creditDetailRequest);
    }
}
