/*
 * Adds a single response body to the inherited response; the body is null until setBody is called,
 * so readers must check it.
 */
package kd.ebg.aqap.common.entity.biz.credit;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryCreditReceivedResponse extends EBResponse {
    private QueryCreditReceivedResponseBody body;

    public QueryCreditReceivedResponseBody getBody() {
        return body;
    }

    public void setBody(QueryCreditReceivedResponseBody body) {
        this.body = body;
    }
}
