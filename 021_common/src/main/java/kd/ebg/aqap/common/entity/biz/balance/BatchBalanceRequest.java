/*
 * Request envelope extending EBRequest that carries a BatchBalanceRequestBody, which is null until
 * setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.balance;

import kd.ebg.egf.common.entity.base.EBRequest;

public class BatchBalanceRequest extends EBRequest {

    private BatchBalanceRequestBody body;

    public BatchBalanceRequestBody getBody() {
        return body;
    }

    public void setBody(BatchBalanceRequestBody body) {
        this.body = body;
    }
}
