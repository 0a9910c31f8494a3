// Stand-in for the gateway framework's licence detail (one licence in use) bean.
package kd.ebg.egf.common.model.license;

public class LicenseDetail {
    private String moduleCode;

    public String getModuleCode() { return moduleCode; }
}
