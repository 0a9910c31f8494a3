// Stand-in for the gateway framework's cached ORM reads (over the host's data service).
package kd.ebg.egf.common.utils.db;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class QueryCacheUtil {
    private QueryCacheUtil() {
    }

    public static List<DynamicObject> getDynamicObjectList(String entity, String selectProperties, QFilter[] filters) {
        return new ArrayList<>(BusinessDataServiceHelper.loadFromCache(entity, selectProperties, filters).values());
    }

    public static DynamicObject getSingleDynamicObject(String entity, String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entity, selectProperties, filters);
    }
}
