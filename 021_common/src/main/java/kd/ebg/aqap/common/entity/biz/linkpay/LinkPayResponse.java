/*
 * Returns link-pay results: wraps a LinkPayResponseBody in the EBResponse base.
 */
package kd.ebg.aqap.common.entity.biz.linkpay;

import kd.ebg.egf.common.entity.base.EBResponse;

public class LinkPayResponse extends EBResponse {

    private LinkPayResponseBody body;

    public LinkPayResponseBody getBody() {
        return body;
    }

    public void setBody(LinkPayResponseBody body) {
        this.body = body;
    }
}
