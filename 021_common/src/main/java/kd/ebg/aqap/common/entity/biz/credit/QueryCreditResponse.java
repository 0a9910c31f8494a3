/*
 * Response envelope extending EBResponse that carries a QueryCreditResponseBody, which is null
 * until setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.credit;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryCreditResponse extends EBResponse {

    private QueryCreditResponseBody body;

    public QueryCreditResponseBody getBody() {
        return body;
    }

    public void setBody(QueryCreditResponseBody body) {
        this.body = body;
    }
}
