/*
 * Payment response: an EBResponse that returns a PayBody, the same body type the request carries.
 */
package kd.ebg.aqap.common.entity.biz.pay;

import kd.ebg.egf.common.entity.base.EBResponse;

public class PayResponse extends EBResponse {

    private PayBody body;

    public PayBody getBody() {
        return body;
    }

    public void setBody(PayBody body) {
        this.body = body;
    }
}
