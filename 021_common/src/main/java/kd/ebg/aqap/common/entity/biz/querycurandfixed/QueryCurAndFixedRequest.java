/*
 * Query request of the CurAndFixed family: an EBRequest that carries a QueryCurAndFixedReqBody
 * naming the record to look up.
 */
package kd.ebg.aqap.common.entity.biz.querycurandfixed;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryCurAndFixedRequest extends EBRequest {

    private QueryCurAndFixedReqBody body;

    public QueryCurAndFixedReqBody getBody() {
        return body;
    }

    public void setBody(QueryCurAndFixedReqBody body) {
        this.body = body;
    }
}
