/*
 * Asks for the results of a financing batch: wraps a QueryBuyFinancingRequestBody, which names the
 * batch, in the EBRequest base.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryBuyFinancingRequest extends EBRequest {

    private QueryBuyFinancingRequestBody body;

    public QueryBuyFinancingRequestBody getBody() {
        return body;
    }

    public void setBody(QueryBuyFinancingRequestBody body) {
        this.body = body;
    }
}
