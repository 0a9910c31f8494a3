/*
 * Monitor response: the EBResponse base with a MonitorResponseBody attached. The body stays null
 * until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.monitor;

import kd.ebg.egf.common.entity.base.EBResponse;

public class MonitorResponse extends EBResponse {

    private MonitorResponseBody body;

    public MonitorResponseBody getBody() {
        return body;
    }

    public void setBody(MonitorResponseBody body) {
        this.body = body;
    }
}
