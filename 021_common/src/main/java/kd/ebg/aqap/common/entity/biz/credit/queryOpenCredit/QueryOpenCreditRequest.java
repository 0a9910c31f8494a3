/*
 * Wraps a QueryOpenCreditRequestBody in the inherited request base; the body is null until setBody
 * is called.
 */
package kd.ebg.aqap.common.entity.biz.credit.queryOpenCredit;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryOpenCreditRequest extends EBRequest {

    private QueryOpenCreditRequestBody body;

    public QueryOpenCreditRequestBody getBody() {
        return body;
    }

    public void setBody(QueryOpenCreditRequestBody body) {
        this.body = body;
    }
}
