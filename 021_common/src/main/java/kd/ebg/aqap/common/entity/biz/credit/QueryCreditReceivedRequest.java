/*
 * Adds a query body and an implClassName string to the inherited request. implClassName is public,
 * so code may set it directly without going through setImplClassName.
 */
package kd.ebg.aqap.common.entity.biz.credit;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryCreditReceivedRequest extends EBRequest {
    public String implClassName;

    private QueryCreditReceivedRequestBody body;

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public QueryCreditReceivedRequestBody getBody() {
        return body;
    }

    public void setBody(QueryCreditReceivedRequestBody body) {
        this.body = body;
    }
}
