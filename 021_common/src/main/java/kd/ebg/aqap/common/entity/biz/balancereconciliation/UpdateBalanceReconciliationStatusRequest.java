/*
 * Request envelope extending EBRequest that carries an
 * UpdateBalanceReconciliationStatusRequestBody, which is null until setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBRequest;

public class UpdateBalanceReconciliationStatusRequest extends EBRequest {

    private UpdateBalanceReconciliationStatusRequestBody body;

    public UpdateBalanceReconciliationStatusRequestBody getBody() {
        return body;
    }

    public void setBody(UpdateBalanceReconciliationStatusRequestBody body) {
        this.body = body;
    }
}
