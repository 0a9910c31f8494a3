/*
 * Wraps a QueryBuyFinancingResponseBody, the batch identifier and per-line outcomes, in the
 * EBResponse base.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryBuyFinancingResponse extends EBResponse {

    private QueryBuyFinancingResponseBody body;

    public QueryBuyFinancingResponseBody getBody() {
        return body;
    }

    public void setBody(QueryBuyFinancingResponseBody body) {
        this.body = body;
    }
}
