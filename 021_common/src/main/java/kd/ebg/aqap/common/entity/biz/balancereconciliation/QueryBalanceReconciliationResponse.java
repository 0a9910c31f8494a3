/*
 * Response envelope extending EBResponse for a QueryBalanceReconciliationResponseBody. It can be
 * built empty and filled through setBody, or built with the body passed to the constructor.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryBalanceReconciliationResponse extends EBResponse {

    private QueryBalanceReconciliationResponseBody body;

    public QueryBalanceReconciliationResponse() {
    }

    public QueryBalanceReconciliationResponse(QueryBalanceReconciliationResponseBody body) {
        this.body = body;
    }

    public QueryBalanceReconciliationResponseBody getBody() {
        return body;
    }

    public void setBody(QueryBalanceReconciliationResponseBody body) {
        this.body = body;
    }
}
