/*
 * Checks the license-detail service through a gateway started from the example data: the request
 * for tenant T100 answers with no exception and zero counts, while the same request for T200
 * answers with an exception.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.ebg.aqap.common.entity.biz.listlicense.ListLicenseDetailResponse;
import kd.ebg.egf.common.entity.base.EBResponse;

public class LicenseJobTest {

    /**
     * Request template whose %s becomes the header's customId, so one body is sent as different
     * tenants; String.format(REQUEST, "T100") gives {"header":{"customId":"T100"},"body":{}}.
     */
    private static final String REQUEST = "{\"header\":{\"customId\":\"%s\"},\"body\":{}}";

    @Test
    public void licenceStandInGrantsNothingAndOtherTenantIsRefused() throws Exception {
        try (Gateway gateway = Gateway.start("data/gateway.json")) {
            ListLicenseDetailResponse own = (ListLicenseDetailResponse) gateway.call("listLicenseDetail", String.format(REQUEST, "T100"));
            assertNull(own.getException());
            assertEquals(0, own.getBody().getLicenseTotalCount());
            // The details list must hold at least one entry, or get(0) throws before the count is
            // checked.
            assertEquals(0, own.getBody().getDetails().get(0).getUsedCount());

            // Cast only to EBResponse, since for the refused tenant only the exception is checked.
            EBResponse other = (EBResponse) gateway.call("listLicenseDetail", String.format(REQUEST, "T200"));
            assertNotNull(other.getException());
        }
    }
}
