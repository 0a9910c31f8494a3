/*
 * Wraps a LinkPayRequestBody in the EBRequest base for a link-pay batch.
 */
package kd.ebg.aqap.common.entity.biz.linkpay;

import kd.ebg.egf.common.entity.base.EBRequest;

public class LinkPayRequest extends EBRequest {

    /**
     * Independent of the body's own extData; setting one leaves the other unchanged.
     */
    private String extData;
    private LinkPayRequestBody body;

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public LinkPayRequestBody getBody() {
        return body;
    }

    public void setBody(LinkPayRequestBody body) {
        this.body = body;
    }
}
