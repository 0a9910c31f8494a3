/*
 * Response to the CurAndFixed query: an EBResponse whose body is a CurAndFixedRespBody from the
 * curandfixed package, not a body type made for the query.
 */
package kd.ebg.aqap.common.entity.biz.querycurandfixed;

import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedRespBody;
import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryCurAndFixedResponse extends EBResponse {

    private CurAndFixedRespBody body;

    public CurAndFixedRespBody getBody() {
        return body;
    }

    public void setBody(CurAndFixedRespBody body) {
        this.body = body;
    }
}
