/*
 * Wraps a CurAndFixedRespBody in the inherited response base; getBody returns null until a body is
 * set.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import kd.ebg.egf.common.entity.base.EBResponse;

public class CurrentAndFixedResponse extends EBResponse {

    private CurAndFixedRespBody body;

    public CurAndFixedRespBody getBody() {
        return body;
    }

    public void setBody(CurAndFixedRespBody body) {
        this.body = body;
    }
}
