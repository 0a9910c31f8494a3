// Stand-in for the gateway framework's code-less route bean.
package kd.ebg.egf.common.model.codeless;

import java.util.List;

public class CodeLessRoute {
    private String number;
    private int batchSize;
    private List<RouteBody> routeBodies;
    private List<RouteBody> routeBodiesQuery;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public int getBatchSize() { return batchSize; }
    public void setBatchSize(int batchSize) { this.batchSize = batchSize; }
    public List<RouteBody> getRouteBodies() { return routeBodies; }
    public void setRouteBodies(List<RouteBody> routeBodies) { this.routeBodies = routeBodies; }
    public List<RouteBody> getRouteBodiesQuery() { return routeBodiesQuery; }
    public void setRouteBodiesQuery(List<RouteBody> routeBodiesQuery) { this.routeBodiesQuery = routeBodiesQuery; }
}
