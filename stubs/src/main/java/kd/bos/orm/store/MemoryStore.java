// Stand-in for the host platform's database behind its ORM: one in-memory store of rows keyed by
// entity name and id, which a JSON data file can fill.
package kd.bos.orm.store;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.ByteStreams;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;

/**
 * Rows are kept as copies: readers get copies and writers store copies, so a row changes in the
 * store only when it is saved.
 * <p>
 * JSON read by {@link #load}: an object whose keys are entity names and whose values are arrays of
 * row objects, each with an "id" (assigned when absent). A nested object is a referenced row, a
 * nested array of objects an entry collection. The optional key "$refs" maps entity name to
 * property name to referenced entity name, for properties that hold only the referenced row's id:
 * <pre>
 * { "$refs": {"aqap_bank_acnt": {"bank_login": "aqap_bank_login"}},
 *   "aqap_bank_login": [{"id": 1, "number": "L1"}],
 *   "aqap_bank_acnt": [{"id": 2, "acc_no": "6222", "bank_login": 1, "entries": [{"id": 3}]}] }
 * </pre>
 */
public final class MemoryStore {

    public static final String REFS = "$refs";

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final Map<String, Map<String, String>> REF_ENTITIES = new HashMap<>();

    private MemoryStore() {
    }

    /** Adds the rows of a JSON data file (see the class comment); rows with a known id replace it. */
    public static synchronized void load(InputStream json) {
        JSONObject root;
        try {
            root = JSON.parseObject(new String(ByteStreams.toByteArray(json), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        JSONObject refs = root.getJSONObject(REFS);
        if (refs != null) {
            for (String entity : refs.keySet()) {
                JSONObject fields = refs.getJSONObject(entity);
                for (String field : fields.keySet()) {
                    REF_ENTITIES.computeIfAbsent(entity, k -> new HashMap<>()).put(field, fields.getString(field));
                }
            }
        }
        for (String entity : root.keySet()) {
            if (REFS.equals(entity)) {
                continue;
            }
            JSONArray rows = root.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                save(toRow(entity, rows.getJSONObject(i)));
            }
        }
    }

    private static DynamicObject toRow(String entity, JSONObject json) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            if (v instanceof JSONObject) {
                String target = refEntity(entity, e.getKey());
                v = toRow(target == null ? e.getKey() : target, (JSONObject) v);
            } else if (v instanceof JSONArray && (((JSONArray) v).isEmpty() || ((JSONArray) v).get(0) instanceof JSONObject)) {
                DynamicObjectCollection c = new DynamicObjectCollection(new DynamicObjectType(e.getKey()), row);
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.size(); i++) {
                    c.add(toRow(e.getKey(), a.getJSONObject(i)));
                }
                v = c;
            } else if ("id".equals(e.getKey())) {
                v = key(v);
            }
            row.set(e.getKey(), v);
        }
        return row.copy();
    }

    public static synchronized void clear() {
        TABLES.clear();
        REF_ENTITIES.clear();
    }

    /** Ids compare by value: numbers and numeric text are the same long. */
    public static Object key(Object id) {
        id = Values.plain(id);
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id != null) {
            String s = id.toString().trim();
            if (s.matches("-?\\d{1,18}")) {
                return Long.parseLong(s);
            }
            return s;
        }
        return null;
    }

    private static boolean noId(Object id) {
        Object k = key(id);
        return k == null || Long.valueOf(0L).equals(k) || "".equals(k);
    }

    /** The entity that a property holding an id refers to, when the data file declares one. */
    public static synchronized String refEntity(String entity, String field) {
        Map<String, String> m = REF_ENTITIES.get(entity);
        return m == null ? null : m.get(field);
    }

    /** Copies of all rows of an entity, in insertion order. */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> out = new ArrayList<>();
        Map<Object, DynamicObject> t = TABLES.get(entity);
        if (t != null) {
            for (DynamicObject r : t.values()) {
                out.add(r.copy());
            }
        }
        return out;
    }

    /** A copy of the row with that id, or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        Map<Object, DynamicObject> t = TABLES.get(entity);
        DynamicObject r = t == null ? null : t.get(key(id));
        return r == null ? null : r.copy();
    }

    public static synchronized boolean exists(String entity, Object id) {
        Map<Object, DynamicObject> t = TABLES.get(entity);
        return t != null && t.containsKey(key(id));
    }

    /**
     * Inserts or replaces the row by id, assigning a new id (on the given row too) when it has
     * none, and entry rows likewise. Returns the id.
     */
    public static synchronized Object save(DynamicObject row) {
        assignIds(row);
        Object id = key(row.getPkValue());
        TABLES.computeIfAbsent(row.getDataEntityType().getName(), k -> new LinkedHashMap<>()).put(id, row.copy());
        return row.getPkValue();
    }

    private static void assignIds(DynamicObject row) {
        if (noId(row.getPkValue())) {
            row.set("id", ID.genLongId());
        }
        for (String name : row.getPropertyNames()) {
            Object v = row.get(name);
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject e : (DynamicObjectCollection) v) {
                    assignIds(e);
                }
            }
        }
    }

    public static synchronized boolean delete(String entity, Object id) {
        Map<Object, DynamicObject> t = TABLES.get(entity);
        return t != null && t.remove(key(id)) != null;
    }
}
