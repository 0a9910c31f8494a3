// Stand-in for the gateway framework's tenant group bean.
package kd.ebg.egf.common.model.tenant;

public class TenantGroup {
    private long id;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
}
