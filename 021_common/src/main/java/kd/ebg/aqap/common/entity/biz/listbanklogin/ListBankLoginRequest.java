/*
 * Asks for the list of bank logins: wraps a ListBankLoginRequestBody with its name filters in the
 * EBRequest base.
 */
package kd.ebg.aqap.common.entity.biz.listbanklogin;

import kd.ebg.egf.common.entity.base.EBRequest;

public class ListBankLoginRequest extends EBRequest {

    private ListBankLoginRequestBody body;

    public ListBankLoginRequestBody getBody() {
        return body;
    }

    public void setBody(ListBankLoginRequestBody body) {
        this.body = body;
    }
}
