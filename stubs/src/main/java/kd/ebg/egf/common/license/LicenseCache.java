// Stand-in for the gateway framework's licence cache. This stand-in holds no licence: the current
// tenant has none granted, for either module, and its term has already ended.
package kd.ebg.egf.common.license;

import java.time.LocalDateTime;

import kd.bos.context.RequestContext;

public final class LicenseCache {
    private static final LocalDateTime NO_TERM = LocalDateTime.of(1970, 1, 1, 0, 0);

    private LicenseCache() {
    }

    public static TenantInfo getTenant() {
        return noLicence();
    }

    public static TenantInfo getTenantForNote() {
        return noLicence();
    }

    private static TenantInfo noLicence() {
        TenantInfo info = new TenantInfo();
        RequestContext rc = RequestContext.get();
        info.setTenantId(rc == null ? null : rc.getTenantId());
        info.setDeadline(NO_TERM);
        return info;
    }
}
