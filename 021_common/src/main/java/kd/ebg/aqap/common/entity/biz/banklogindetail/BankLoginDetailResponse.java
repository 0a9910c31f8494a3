/*
 * Response envelope extending EBResponse that carries a BankLoginDetailResponseBody, which is null
 * until setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.banklogindetail;

import kd.ebg.egf.common.entity.base.EBResponse;

public class BankLoginDetailResponse extends EBResponse {

    private BankLoginDetailResponseBody body;

    public BankLoginDetailResponseBody getBody() {
        return body;
    }

    public void setBody(BankLoginDetailResponseBody body) {
        this.body = body;
    }
}
