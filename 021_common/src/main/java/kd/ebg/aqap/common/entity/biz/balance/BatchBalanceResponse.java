/*
 * Response envelope extending EBResponse that carries a BatchBalanceResponseBody, which is null
 * until setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.balance;

import kd.ebg.egf.common.entity.base.EBResponse;

public class BatchBalanceResponse extends EBResponse {

    private BatchBalanceResponseBody body;

    public BatchBalanceResponseBody getBody() {
        return body;
    }

    public void setBody(BatchBalanceResponseBody body) {
        this.body = body;
    }
}
