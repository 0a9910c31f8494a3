// Stand-in for the gateway framework's lookup of code-less routes, over the host ORM's entity
// "aqap_codeless_route" (bank_version_id, biz_type, category, number, batch_size, and the entry
// collections route_bodies and route_bodies_query whose rows hold interface_name).
package kd.ebg.egf.common.model.codeless;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class CodeLessRouteUtil {
    static final String ENTITY = "aqap_codeless_route";

    private CodeLessRouteUtil() {
    }

    /** The route of the bank version for the business type in the category, or null. */
    public static CodeLessRoute getCodelessRoute(String bankVersionID, String bizType, String category) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(ENTITY, "", new QFilter[]{
                new QFilter("bank_version_id", "=", bankVersionID), new QFilter("biz_type", "=", bizType),
                new QFilter("category", "=", category)});
        if (row == null) {
            return null;
        }
        CodeLessRoute route = new CodeLessRoute();
        route.setNumber(row.getString("number"));
        route.setBatchSize(row.getInt("batch_size"));
        route.setRouteBodies(bodies(row, "route_bodies"));
        route.setRouteBodiesQuery(bodies(row, "route_bodies_query"));
        return route;
    }

    /** A route is code-less when it names at least one bank interface. */
    public static boolean isCodelessRoute(CodeLessRoute route) {
        return route != null && route.getRouteBodies() != null && !route.getRouteBodies().isEmpty();
    }

    private static List<RouteBody> bodies(DynamicObject row, String entry) {
        List<RouteBody> out = new ArrayList<>();
        DynamicObjectCollection rows = row.containsProperty(entry) ? row.getDynamicObjectCollection(entry) : null;
        if (rows != null) {
            for (DynamicObject body : rows) {
                RouteBody routeBody = new RouteBody();
                routeBody.setInterfaceName(body.getString("interface_name"));
                out.add(routeBody);
            }
        }
        return out;
    }
}
