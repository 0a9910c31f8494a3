// Stand-in for the gateway framework's code-less route body bean (one bank interface of a route).
package kd.ebg.egf.common.model.codeless;

public class RouteBody {
    private String interfaceName;

    public String getInterfaceName() { return interfaceName; }
    public void setInterfaceName(String interfaceName) { this.interfaceName = interfaceName; }
}
