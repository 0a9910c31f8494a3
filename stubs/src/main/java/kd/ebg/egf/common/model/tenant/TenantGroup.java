// Stand-in for the gateway framework's tenant group bean.
package kd.ebg.egf.common.model.tenant;

public class TenantGroup {
    private long id;
    private String number;
    private String name;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
