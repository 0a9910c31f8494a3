/*
 * Wraps a DetailRequestBody, which holds the query parameters, in the inherited request base; the
 * body is null until set.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import kd.ebg.egf.common.entity.base.EBRequest;

public class DetailRequest extends EBRequest {

    private DetailRequestBody body;

    public DetailRequestBody getBody() {
        return body;
    }

    public void setBody(DetailRequestBody body) {
        this.body = body;
    }
}
