package kd.ebg.aqap.common.entity.biz.financing.buy;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * A purchase or a redemption of financing products: one batch of details, each naming the account
 * and the product (a redemption also the contract and the shares).
 */
public class BuyFinancingRequest extends EBRequest {

    /**
     * Null until set; nothing here builds a default body, so callers of getBody must allow for
     * null.
     */
    private BuyFinancingRequestBody body;

    public BuyFinancingRequestBody getBody() {
        return body;
    }

    public void setBody(BuyFinancingRequestBody body) {
        this.body = body;
    }
}
