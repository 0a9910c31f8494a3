/*
 * Overseas payment response: an EBResponse that carries the same OverseaPayBody type the request
 * sends.
 */
package kd.ebg.aqap.common.entity.biz.pay;

import kd.ebg.egf.common.entity.base.EBResponse;

public class OverseaPayResponse extends EBResponse {

    private OverseaPayBody body;

    public OverseaPayBody getBody() {
        return body;
    }

    public void setBody(OverseaPayBody body) {
        this.body = body;
    }
}
