/*
 * Carries the product list a financing product query returns from the bank.
 */
package kd.ebg.aqap.business.financing.bank;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Bank-side result of the financing product query.
 */
public class EBBankQueryFinancingDetailResponse extends EBBankResponse {
    private List<FinancingProductDetail> details;

    /**
     * This constructor leaves details null until a setter fills them.
     */
    public EBBankQueryFinancingDetailResponse() {
    }

    /**
     * The list is stored as given, without a copy.
     */
    public EBBankQueryFinancingDetailResponse(List<FinancingProductDetail> details) {
        this.details = details;
    }

    public List<FinancingProductDetail> getDetails() {
        return details;
    }

    public void setDetails(List<FinancingProductDetail> details) {
        this.details = details;
    }
}
