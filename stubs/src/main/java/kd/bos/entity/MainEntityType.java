// Stand-in for the host platform's main entity type of a form: the entity and the properties the
// form's data holds (names compare ignoring case). Plug-ins may clone it and register properties of
// their own.
package kd.bos.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MainEntityType extends DynamicObjectType implements Cloneable {

    private Map<String, DynamicSimpleProperty> properties = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
    }

    /** The property of that name, or null. */
    public DynamicSimpleProperty getProperty(String name) {
        return name == null ? null : properties.get(name.toLowerCase(Locale.ENGLISH));
    }

    public Collection<DynamicSimpleProperty> getProperties() {
        return properties.values();
    }

    public void addProperty(DynamicSimpleProperty property) {
        properties.put(property.getName().toLowerCase(Locale.ENGLISH), property);
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        addProperty(property);
    }

    public void registerComplexProperty(DynamicSimpleProperty property) {
        addProperty(property);
    }

    /** A copy with its own property list. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = (MainEntityType) super.clone();
        copy.properties = new LinkedHashMap<>(properties);
        return copy;
    }
}
