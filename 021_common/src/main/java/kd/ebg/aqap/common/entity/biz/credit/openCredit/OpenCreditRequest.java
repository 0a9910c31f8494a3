/*
 * Request envelope extending EBRequest that carries an OpenCreditRequestBody, which is null until
 * setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.credit.openCredit;

import kd.ebg.egf.common.entity.base.EBRequest;

public class OpenCreditRequest extends EBRequest {

    private OpenCreditRequestBody body;

    public OpenCreditRequestBody getBody() {
        return body;
    }

    public void setBody(OpenCreditRequestBody body) {
        this.body = body;
    }
}
