/*
 * Wraps a CurrentAndFixedRespBody, whose details are WithdrawFromNAccRespDetail items, in the
 * inherited response base; the body is null until set.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw;

import kd.ebg.egf.common.entity.base.EBResponse;

public class CurrentAndFixedExResponse extends EBResponse {

    private CurrentAndFixedRespBody body;

    public CurrentAndFixedRespBody getBody() {
        return body;
    }

    public void setBody(CurrentAndFixedRespBody body) {
        this.body = body;
    }
}
