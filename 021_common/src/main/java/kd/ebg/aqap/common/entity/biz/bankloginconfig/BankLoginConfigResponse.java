/*
 * Response envelope extending EBResponse that carries a BankLoginConfigResponseBody, which is null
 * until setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.bankloginconfig;

import kd.ebg.egf.common.entity.base.EBResponse;

public class BankLoginConfigResponse extends EBResponse {

    private BankLoginConfigResponseBody body;

    public BankLoginConfigResponseBody getBody() {
        return body;
    }

    public void setBody(BankLoginConfigResponseBody body) {
        this.body = body;
    }
}
