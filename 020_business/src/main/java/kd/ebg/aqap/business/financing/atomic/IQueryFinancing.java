/*
 * Declares the bank-side contract for the financing product list or single-product query.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.business.financing.bank.EBBankQueryFinancingDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Bank interface of the financing product query.
 */
public interface IQueryFinancing extends IBankService<BankQueryFinancingDetailRequest, EBBankQueryFinancingDetailResponse, BankQueryFinancingDetailRequest>, IBankServiceDesc {

    /**
     * In AbstractQueryFinancingImpl, doBiz runs one pack-send-parse round, so each call covers a
     * single bank exchange.
     */
    default EBBankQueryFinancingDetailResponse queryFinancing(BankQueryFinancingDetailRequest request) {
        return doBiz(request);
    }
}
