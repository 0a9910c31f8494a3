// Stand-in helper of the host platform's ORM: selects, orders and projects rows of the in-memory store
// for the query and data service helpers.
package kd.bos.orm.store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Rows {

    private Rows() {
    }

    /** Copies of the entity's rows that pass all filters, ordered by "f1 [asc|desc], f2 ...", at most top (top <= 0: all). */
    public static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : MemoryStore.rows(entity)) {
            if (QFilter.testAll(filters, row)) {
                out.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] p = part.trim().split("\\s+");
                final String f = p[0];
                boolean desc = p.length > 1 && "desc".equals(p[1].toLowerCase(Locale.ENGLISH));
                Comparator<DynamicObject> c = (a, b) -> {
                    Object x = a.get(f);
                    Object y = b.get(f);
                    if (x == null || y == null) {
                        return x == null ? (y == null ? 0 : -1) : 1;
                    }
                    Integer r = Values.compare(x, y);
                    return r == null ? 0 : r;
                };
                if (desc) {
                    c = c.reversed();
                }
                order = order == null ? c : order.thenComparing(c);
            }
            out.sort(order);
        }
        if (top > 0 && out.size() > top) {
            return new ArrayList<>(out.subList(0, top));
        }
        return out;
    }

    /** The selected fields of a list "a, b.c, d as e" ("*" or empty: all); each is {path, name}. */
    public static List<String[]> fields(String selectFields) {
        List<String[]> out = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            return out;
        }
        for (String part : selectFields.split(",")) {
            String s = part.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] p = s.split("\\s+(?i:as)\\s+|\\s+");
            out.add(new String[]{p[0], p.length > 1 ? p[p.length - 1] : p[0]});
        }
        return out;
    }

    /** A flat row with just the selected fields; a referenced row in a field reads as its id. */
    public static DynamicObject project(DynamicObject row, List<String[]> fields) {
        if (fields.isEmpty()) {
            DynamicObject flat = new DynamicObject(row.getDynamicObjectType());
            for (String name : row.getPropertyNames()) {
                Object v = row.get(name);
                flat.set(name, v instanceof DynamicObject ? Values.plain(v) : v);
            }
            return flat;
        }
        DynamicObject flat = new DynamicObject(new DynamicObjectType(row.getDataEntityType().getName()));
        for (String[] f : fields) {
            flat.set(f[1], Values.plain(row.get(f[0])));
        }
        return flat;
    }
}
