// Stand-in for the gateway framework's tenant bean.
package kd.ebg.egf.common.model.tenant;

public class Tenants {
    private String customNo;

    public String getCustomNo() { return customNo; }
    public void setCustomNo(String customNo) { this.customNo = customNo; }
}
