/*
 * Request envelope extending EBRequest that carries a BalanceReconciliationRequestBody, which
 * stays null until setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBRequest;

public class BalanceReconciliationRequest extends EBRequest {

    private BalanceReconciliationRequestBody body;

    public BalanceReconciliationRequestBody getBody() {
        return body;
    }

    public void setBody(BalanceReconciliationRequestBody body) {
        this.body = body;
    }
}
