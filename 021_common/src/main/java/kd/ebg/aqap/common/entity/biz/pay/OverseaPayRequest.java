/*
 * Overseas payment request: an EBRequest that carries an OverseaPayBody plus a free extData
 * string. Both fields start null and are filled only by their setters.
 */
package kd.ebg.aqap.common.entity.biz.pay;

import kd.ebg.egf.common.entity.base.EBRequest;

public class OverseaPayRequest extends EBRequest {

    private String extData;
    private OverseaPayBody body;

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public OverseaPayBody getBody() {
        return body;
    }

    public void setBody(OverseaPayBody body) {
        this.body = body;
    }
}
