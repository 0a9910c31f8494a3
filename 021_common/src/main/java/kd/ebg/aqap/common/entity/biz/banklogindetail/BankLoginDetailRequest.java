/*
 * Request envelope extending EBRequest that carries a BankLoginDetailRequestBody, which is null
 * until setBody assigns one.
 */
package kd.ebg.aqap.common.entity.biz.banklogindetail;

import kd.ebg.egf.common.entity.base.EBRequest;

public class BankLoginDetailRequest extends EBRequest {

    private BankLoginDetailRequestBody body;

    public BankLoginDetailRequestBody getBody() {
        return body;
    }

    public void setBody(BankLoginDetailRequestBody body) {
        this.body = body;
    }
}
