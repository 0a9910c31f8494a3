// Stand-in for the host platform's entry property: a collection of rows inside the form's row, each
// with its own fields.
package kd.bos.entity.property;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class EntryProp extends DynamicSimpleProperty {

    private final Set<String> fields = new LinkedHashSet<>();

    public EntryProp(String name) {
        super(name);
    }

    public void addField(String field) {
        fields.add(field.toLowerCase(Locale.ENGLISH));
    }

    /** Whether the entry rows have the field (names compare ignoring case). */
    public boolean hasField(String field) {
        return fields.contains(field.toLowerCase(Locale.ENGLISH));
    }
}
