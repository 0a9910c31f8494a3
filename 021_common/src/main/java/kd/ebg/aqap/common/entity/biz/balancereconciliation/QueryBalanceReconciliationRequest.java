/*
 * Request envelope extending EBRequest that carries a QueryBalanceReconciliationRequestBody, which
 * stays null until setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryBalanceReconciliationRequest extends EBRequest {

    private QueryBalanceReconciliationRequestBody body;

    public QueryBalanceReconciliationRequestBody getBody() {
        return body;
    }

    public void setBody(QueryBalanceReconciliationRequestBody body) {
        this.body = body;
    }
}
