// Stand-in for the host platform's ORM data row: a property map of one entity with typed getters and
// setters, references to other rows and entry collections.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.store.MemoryStore;
import kd.bos.orm.store.Values;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Set<String> dirty = new LinkedHashSet<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Reads a property; a dotted name walks into referenced rows ("bank_version.number"). */
    public Object get(String name) {
        if (values.containsKey(name) || name.indexOf('.') < 0) {
            return values.get(name);
        }
        List<Object> found = resolve(name);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * All values a dotted path reaches; a path through an entry collection reaches the value in
     * each entry.
     */
    public List<Object> resolve(String path) {
        List<Object> out = new ArrayList<>();
        int dot = path.indexOf('.');
        if (dot < 0 || values.containsKey(path)) {
            out.add(values.get(path));
            return out;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object v = values.get(head);
        // a multi-language text read in one language ("name.zh_CN"); plain text is that text
        if (v instanceof LocaleString || (v instanceof String && rest.matches("[a-z]{2}_[A-Z]{2}"))) {
            out.add(v instanceof LocaleString ? ((LocaleString) v).get(rest) : v);
            return out;
        }
        if (v instanceof Collection) {
            for (Object e : (Collection<?>) v) {
                if (e instanceof DynamicObject) {
                    out.addAll(((DynamicObject) e).resolve(rest));
                }
            }
            return out;
        }
        DynamicObject ref = getDynamicObject(head);
        if (ref != null) {
            return ref.resolve(rest);
        }
        if (v != null && "id".equals(rest)) {
            out.add(v);
        } else {
            out.add(null);
        }
        return out;
    }

    public void set(String name, Object value) {
        values.put(name, value);
        dirty.add(name);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public String getString(String name) {
        return Values.toStr(get(name));
    }

    /** The text of the property at that position (from 0), in the order properties were set. */
    public String getString(int index) {
        int i = 0;
        for (String name : values.keySet()) {
            if (i++ == index) {
                return getString(name);
            }
        }
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    /** A decimal property that holds nothing reads as zero. */
    public BigDecimal getBigDecimal(String name) {
        BigDecimal d = Values.toDecimal(get(name));
        return d == null ? BigDecimal.ZERO : d;
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    /**
     * The referenced row: either held here, or looked up by the id held here in the entity that the
     * store declares for this property.
     */
    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        String target = MemoryStore.refEntity(type.getName(), name);
        return target == null ? null : MemoryStore.find(target, v);
    }

    /** The entry rows of a property; an absent one starts empty and is kept, so rows can be added. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection c = new DynamicObjectCollection(new DynamicObjectType(name), this);
        if (v instanceof Collection) {
            for (Object e : (Collection<?>) v) {
                if (e instanceof DynamicObject) {
                    c.add((DynamicObject) e);
                }
            }
        }
        values.put(name, c);
        return c;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** Property names in the order they were first set. */
    public Set<String> getPropertyNames() {
        return values.keySet();
    }

    /** Properties set since the row was made or loaded, in the order they were first set. */
    public Set<String> getDirtyPropertyNames() {
        return dirty;
    }

    /** A deep copy with no dirty marks: entry rows and referenced rows are copied too. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            c.values.put(e.getKey(), copyValue(e.getValue(), c));
        }
        return c;
    }

    private static Object copyValue(Object v, DynamicObject parent) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy();
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection c = new DynamicObjectCollection(src.getDynamicObjectType(), parent);
            for (DynamicObject e : src) {
                c.add(e == null ? null : e.copy());
            }
            return c;
        }
        return v;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
