/*
 * License usage summary: per-module LicenseDetailInfo entries plus a total and a remaining count.
 */
package kd.ebg.aqap.common.entity.biz.listlicense;

import java.io.Serializable;
import java.util.List;

public class ListLicenseDetailResponseBody implements Serializable {

    private List<LicenseDetailInfo> details;
    /**
     * Both counts are stored as set; for instance a total of 10 with module uses of 3 and 3 does
     * not make licenseRemainCount 4 here, since nothing derives one value from the others.
     */
    private int licenseTotalCount;
    private int licenseRemainCount;

    public List<LicenseDetailInfo> getDetails() {
        return details;
    }

    public void setDetails(List<LicenseDetailInfo> details) {
        this.details = details;
    }

    public int getLicenseTotalCount() {
        return licenseTotalCount;
    }

    public void setLicenseTotalCount(int licenseTotalCount) {
        this.licenseTotalCount = licenseTotalCount;
    }

    public int getLicenseRemainCount() {
        return licenseRemainCount;
    }

    public void setLicenseRemainCount(int licenseRemainCount) {
        this.licenseRemainCount = licenseRemainCount;
    }
}
