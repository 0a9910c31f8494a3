/*
 * Request envelope extending EBRequest that carries a QueryCreditRequestBody and an implClassName
 * string. Among the request envelopes here, it is the one with a field besides body.
 */
package kd.ebg.aqap.common.entity.biz.credit;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryCreditRequest extends EBRequest {

    /**
     * implClassName is stored as given, with no check on its content.
     */
    private String implClassName;
    private QueryCreditRequestBody body;

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public QueryCreditRequestBody getBody() {
        return body;
    }

    public void setBody(QueryCreditRequestBody body) {
        this.body = body;
    }
}
