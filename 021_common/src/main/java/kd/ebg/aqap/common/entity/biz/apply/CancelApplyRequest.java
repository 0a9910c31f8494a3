/*
 * Request envelope extending EBRequest that carries a CancelApplyRequestBody, which stays null
 * until setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import kd.ebg.egf.common.entity.base.EBRequest;

public class CancelApplyRequest extends EBRequest {

    private CancelApplyRequestBody body;

    public CancelApplyRequestBody getBody() {
        return body;
    }

    public void setBody(CancelApplyRequestBody body) {
        this.body = body;
    }
}
