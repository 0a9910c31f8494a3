/*
 * Returns a page of financing products: wraps a QueryFinancingResponseBody in the EBResponse base.
 */
package kd.ebg.aqap.common.entity.biz.financing.query;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryFinancingResponse extends EBResponse {

    private QueryFinancingResponseBody body;

    public QueryFinancingResponseBody getBody() {
        return body;
    }

    public void setBody(QueryFinancingResponseBody body) {
        this.body = body;
    }
}
