/*
 * Bank login sync request: an EBRequest that carries a SyncBankLoginRequestBody with the
 * operation, the bank login and its settings.
 */
package kd.ebg.aqap.common.entity.biz.syncbanklogin;

import kd.ebg.egf.common.entity.base.EBRequest;

public class SyncBankLoginRequest extends EBRequest {

    private SyncBankLoginRequestBody body;

    public SyncBankLoginRequestBody getBody() {
        return body;
    }

    public void setBody(SyncBankLoginRequestBody body) {
        this.body = body;
    }
}
