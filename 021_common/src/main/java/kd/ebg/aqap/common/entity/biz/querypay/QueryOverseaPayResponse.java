/*
 * Overseas payment query response: an EBResponse that returns an OverseaPayBody, the same body
 * type used by the payment request and the payment response.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import kd.ebg.aqap.common.entity.biz.pay.OverseaPayBody;
import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryOverseaPayResponse extends EBResponse {

    private OverseaPayBody body;

    public OverseaPayBody getBody() {
        return body;
    }

    public void setBody(OverseaPayBody body) {
        this.body = body;
    }
}
