/*
 * Payment query request: an EBRequest that carries a QueryPayRequestBody whose only field is the
 * batch sequence id.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryPayRequest extends EBRequest {

    private QueryPayRequestBody body;

    public QueryPayRequestBody getBody() {
        return body;
    }

    public void setBody(QueryPayRequestBody body) {
        this.body = body;
    }
}
