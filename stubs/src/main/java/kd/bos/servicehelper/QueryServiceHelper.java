// Stand-in for the host platform's query service: flat rows with the asked fields from the in-memory
// store; a lone "count(...) as name" gives one row with the number of matching rows.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Locale;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.bos.orm.store.Rows;

public final class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> fields = Rows.fields(selectFields);
        DynamicObjectCollection out = new DynamicObjectCollection(new DynamicObjectType(entity), null);
        if (fields.size() == 1 && fields.get(0)[0].toLowerCase(Locale.ENGLISH).startsWith("count(")) {
            DynamicObject count = new DynamicObject(new DynamicObjectType(entity));
            count.set(fields.get(0)[1], Rows.select(entity, filters, null, 0).size());
            out.add(count);
            return out;
        }
        for (DynamicObject row : Rows.select(entity, filters, orderBy, 0)) {
            out.add(Rows.project(row, fields));
        }
        return out;
    }

    /** The first matching flat row, or null. */
    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Rows.select(entity, filters, null, 1).isEmpty();
    }

    public static boolean exists(String entity, Object id) {
        return MemoryStore.exists(entity, id);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(query(entity, selectFields, filters, orderBy));
    }
}
