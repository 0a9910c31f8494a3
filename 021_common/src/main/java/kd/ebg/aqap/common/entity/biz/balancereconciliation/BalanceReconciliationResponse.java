/*
 * Response envelope extending EBResponse for a BalanceReconciliationResponseBody. It can be
 * created empty and filled through setBody, or given the body through the one-argument
 * constructor.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBResponse;

public class BalanceReconciliationResponse extends EBResponse {

    private BalanceReconciliationResponseBody body;

    public BalanceReconciliationResponse() {
    }

    public BalanceReconciliationResponse(BalanceReconciliationResponseBody body) {
        this.body = body;
    }

    public BalanceReconciliationResponseBody getBody() {
        return body;
    }

    public void setBody(BalanceReconciliationResponseBody body) {
        this.body = body;
    }
}
