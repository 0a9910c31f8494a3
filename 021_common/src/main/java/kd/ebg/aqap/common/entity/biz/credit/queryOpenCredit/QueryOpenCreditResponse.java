/*
 * Answers a query with the same OpenCreditResponseBody type that OpenCreditResponse uses, so both
 * results carry identical batch fields and detail lists.
 */
package kd.ebg.aqap.common.entity.biz.credit.queryOpenCredit;

import kd.ebg.aqap.common.entity.biz.credit.openCredit.OpenCreditResponseBody;
import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryOpenCreditResponse extends EBResponse {

    private OpenCreditResponseBody body;

    public OpenCreditResponseBody getBody() {
        return body;
    }

    public void setBody(OpenCreditResponseBody body) {
        this.body = body;
    }
}
