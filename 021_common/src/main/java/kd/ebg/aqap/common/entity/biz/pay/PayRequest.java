/*
 * Payment request: an EBRequest with a PayBody and an extData string beside it. Both stay null
 * until their setters run.
 */
package kd.ebg.aqap.common.entity.biz.pay;

import kd.ebg.egf.common.entity.base.EBRequest;

public class PayRequest extends EBRequest {

    private String extData;
    private PayBody body;

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public PayBody getBody() {
        return body;
    }

    public void setBody(PayBody body) {
        this.body = body;
    }
}
