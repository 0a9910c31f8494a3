/*
 * Bank login sync response: an EBResponse that returns a SyncBankLoginResponseBody with the bank
 * login's id and name.
 */
package kd.ebg.aqap.common.entity.biz.syncbanklogin;

import kd.ebg.egf.common.entity.base.EBResponse;

public class SyncBankLoginResponse extends EBResponse {

    private SyncBankLoginResponseBody body;

    public SyncBankLoginResponseBody getBody() {
        return body;
    }

    public void setBody(SyncBankLoginResponseBody body) {
        this.body = body;
    }
}
