/*
 * Account sync response: an EBResponse that returns a SyncAccountBody, the same body type the
 * request carries.
 */
package kd.ebg.aqap.common.entity.biz.syncaccount;

import kd.ebg.egf.common.entity.base.EBResponse;

public class SyncAccountResponse extends EBResponse {

    private SyncAccountBody body;

    public SyncAccountBody getBody() {
        return body;
    }

    public void setBody(SyncAccountBody body) {
        this.body = body;
    }
}
