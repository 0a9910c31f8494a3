/*
 * Query for an overseas payment: an EBRequest that carries a QueryOverseaPayRequestBody, whose
 * only field is the batch sequence id.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryOverseaPayRequest extends EBRequest {

    private QueryOverseaPayRequestBody body;

    public QueryOverseaPayRequestBody getBody() {
        return body;
    }

    public void setBody(QueryOverseaPayRequestBody body) {
        this.body = body;
    }
}
