/*
 * Wraps a MonitorRequestBody in the EBRequest base; the body is stored by reference and may be
 * null.
 */
package kd.ebg.aqap.common.entity.biz.monitor;

import kd.ebg.egf.common.entity.base.EBRequest;

public class MonitorRequest extends EBRequest {

    private MonitorRequestBody body;

    public MonitorRequestBody getBody() {
        return body;
    }

    public void setBody(MonitorRequestBody body) {
        this.body = body;
    }
}
