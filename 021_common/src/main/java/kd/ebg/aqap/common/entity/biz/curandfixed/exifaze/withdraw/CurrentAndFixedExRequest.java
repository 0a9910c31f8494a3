/*
 * Wraps a CurrentAndFixedReqBody, whose details are WithdrawFromNAccReqDetail items, in the
 * inherited request base; the body is null until set.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw;

import kd.ebg.egf.common.entity.base.EBRequest;

public class CurrentAndFixedExRequest extends EBRequest {

    private CurrentAndFixedReqBody body;

    public CurrentAndFixedReqBody getBody() {
        return body;
    }

    public void setBody(CurrentAndFixedReqBody body) {
        this.body = body;
    }
}
