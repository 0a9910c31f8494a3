/*
 * Wraps a CurAndFixedReqBody in the inherited request base; the body stays null until setBody is
 * called.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import kd.ebg.egf.common.entity.base.EBRequest;

public class CurrentAndFixedRequest extends EBRequest {

    private CurAndFixedReqBody body;

    public CurAndFixedReqBody getBody() {
        return body;
    }

    public void setBody(CurAndFixedReqBody body) {
        this.body = body;
    }
}
