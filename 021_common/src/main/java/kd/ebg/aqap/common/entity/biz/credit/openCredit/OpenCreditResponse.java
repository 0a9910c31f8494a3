/*
 * Pairs the inherited response base with an OpenCreditResponseBody, which is held by reference and
 * stays null until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.credit.openCredit;

import kd.ebg.egf.common.entity.base.EBResponse;

public class OpenCreditResponse extends EBResponse {

    private OpenCreditResponseBody body;

    public OpenCreditResponseBody getBody() {
        return body;
    }

    public void setBody(OpenCreditResponseBody body) {
        this.body = body;
    }
}
