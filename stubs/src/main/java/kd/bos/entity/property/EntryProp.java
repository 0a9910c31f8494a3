// Stand-in for the host platform's entry property: a collection of rows inside the form's row, each
// with its own fields.
package kd.bos.entity.property;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class EntryProp extends DynamicSimpleProperty {

    private final Set<String> fields = new LinkedHashSet<>();
    private final Map<String, String> baseEntities = new HashMap<>();

    public EntryProp(String name) {
        super(name);
    }

    public void addField(String field) {
        fields.add(field.toLowerCase(Locale.ENGLISH));
    }

    /** A base data field of the entry rows: it holds a row of the base entity. */
    public void addField(String field, String baseEntityId) {
        addField(field);
        baseEntities.put(field.toLowerCase(Locale.ENGLISH), baseEntityId);
    }

    /** The base entity of a base data field of the rows, else null. */
    public String getBaseEntityId(String field) {
        return baseEntities.get(field.toLowerCase(Locale.ENGLISH));
    }

    /** Whether the entry rows have the field (names compare ignoring case). */
    public boolean hasField(String field) {
        return fields.contains(field.toLowerCase(Locale.ENGLISH));
    }
}
