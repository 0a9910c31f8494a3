/*
 * Payment query response: an EBResponse that returns a PayBody, the same type the payment request
 * sends.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import kd.ebg.aqap.common.entity.biz.pay.PayBody;
import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryPayResponse extends EBResponse {

    private PayBody body;

    public PayBody getBody() {
        return body;
    }

    public void setBody(PayBody body) {
        this.body = body;
    }
}
