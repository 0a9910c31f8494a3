/*
 * Declares the bank-side contract for querying the state of a submitted purchase batch.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Bank interface of the financing purchase status query.
 */
public interface IQueryBuyFinancing extends IBankService<BankFinancingRequest, EBBankFinancingResponse, BankFinancingRequest>, IBankServiceDesc {

    /**
     * FinancingUtil.query calls this when the header's bizType contains "buy", ignoring case.
     */
    default EBBankFinancingResponse queryBuyFinancing(BankFinancingRequest request) {
        return doBiz(request);
    }
}
