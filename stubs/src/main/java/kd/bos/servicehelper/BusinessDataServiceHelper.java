// Stand-in for the host platform's business data service: loads full rows of an entity from the
// in-memory store and makes new empty ones.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.MemoryStore;
import kd.bos.orm.store.Rows;

/** Rows come back whole whatever fields are asked for; changes reach the store when saved. */
public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return load(entity, selectProperties, filters, null, 0);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy) {
        return load(entity, selectProperties, filters, orderBy, 0);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy, int top) {
        return Rows.select(entity, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    /** The page (from 0) of pageSize rows, in the order given. */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy, int pageIndex, int pageSize) {
        List<DynamicObject> rows = Rows.select(entity, filters, orderBy, 0);
        int from = Math.min(rows.size(), pageIndex * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        return rows.subList(from, to).toArray(new DynamicObject[0]);
    }

    /** The rows with the given ids that exist, in the order of the ids. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> out = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject row = MemoryStore.find(type.getName(), pk);
            if (row != null) {
                out.add(row);
            }
        }
        return out.toArray(new DynamicObject[0]);
    }

    /** The first matching row, or null. */
    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Rows.select(entity, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    /**
     * Drops what is cached of the entity type. Loads here always read the store, so there is
     * nothing cached to drop.
     */
    public static void removeCache(DynamicObjectType type) {
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectProperties, QFilter[] filters) {
        return loadSingle(entity, selectProperties, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    /** Matching rows by id, in store order. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> out = new LinkedHashMap<>();
        for (DynamicObject row : Rows.select(entity, filters, orderBy, 0)) {
            out.put(row.getPkValue(), row);
        }
        return out;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters) {
        return loadFromCache(entity, selectProperties, filters, null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        return loadFromCache(entity, null, filters, null);
    }
}
