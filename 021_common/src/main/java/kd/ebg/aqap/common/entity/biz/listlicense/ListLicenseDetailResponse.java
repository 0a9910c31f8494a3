/*
 * Returns license usage: wraps a ListLicenseDetailResponseBody with per-module counts and overall
 * totals in the EBResponse base.
 */
package kd.ebg.aqap.common.entity.biz.listlicense;

import kd.ebg.egf.common.entity.base.EBResponse;

public class ListLicenseDetailResponse extends EBResponse {

    private ListLicenseDetailResponseBody body;

    public ListLicenseDetailResponseBody getBody() {
        return body;
    }

    public void setBody(ListLicenseDetailResponseBody body) {
        this.body = body;
    }
}
