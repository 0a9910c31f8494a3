/*
 * Response envelope extending EBResponse for an UpdateBalanceReconciliationStatusResponseBody. It
 * can be created empty and then filled with setBody, or the body can be supplied to the
 * one-argument constructor.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBResponse;

public class UpdateBalanceReconciliationStatusResponse extends EBResponse {

    private UpdateBalanceReconciliationStatusResponseBody body;

    public UpdateBalanceReconciliationStatusResponse() {
    }

    public UpdateBalanceReconciliationStatusResponse(UpdateBalanceReconciliationStatusResponseBody body) {
        this.body = body;
    }

    public UpdateBalanceReconciliationStatusResponseBody getBody() {
        return body;
    }

    public void setBody(UpdateBalanceReconciliationStatusResponseBody body) {
        this.body = body;
    }
}
