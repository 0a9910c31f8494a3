/*
 * Response envelope extending EBResponse that carries a CancelApplyResponseBody, which stays null
 * until setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import kd.ebg.egf.common.entity.base.EBResponse;

public class CancelApplyResponse extends EBResponse {

    private CancelApplyResponseBody body;

    public CancelApplyResponseBody getBody() {
        return body;
    }

    public void setBody(CancelApplyResponseBody body) {
        this.body = body;
    }
}
