/*
 * Bank plug-in contract for today's transaction details; the detail default method forwards the
 * request unchanged to the framework's doBiz and returns its response.
 */
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Today's transaction details of the request's account.
 */
public interface IDetail extends IBankServiceDesc, IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {

    default EBBankDetailResponse detail(BankDetailRequest request) {
        return doBiz(request);
    }
}
