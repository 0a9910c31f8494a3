/*
 * Declares the bank-side contract for submitting a redemption, which forwards to the
 * implementation's doBiz.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * Bank interface of the financing redemption.
 */
public interface IRedeemFinancing extends IBankService<BankFinancingRequest, EBBankFinancingResponse, BankFinancingRequest>, IBankServiceDesc {

    /**
     * This shares request and response types with the purchase, so the same row model carries the
     * contract and shares.
     */
    default EBBankFinancingResponse redeemFinancing(BankFinancingRequest request) {
        return doBiz(request);
    }
}
