/*
 * Wraps a DetailResponseBody, one page of details with paging data, in the inherited response
 * base; the body is null until set.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import kd.ebg.egf.common.entity.base.EBResponse;

public class DetailResponse extends EBResponse {

    private DetailResponseBody body;

    public DetailResponseBody getBody() {
        return body;
    }

    public void setBody(DetailResponseBody body) {
        this.body = body;
    }
}
