// Stand-in for the host platform's event of a form field's value change: the property, the old and
// new value, and the entry row (-1 for a header field).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class PropertyChangedArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final DynamicSimpleProperty property;
    private final Object oldValue;
    private final Object newValue;
    private final int rowIndex;

    public PropertyChangedArgs(Object source, DynamicSimpleProperty property, Object oldValue, Object newValue, int rowIndex) {
        super(source);
        this.property = property;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.rowIndex = rowIndex;
    }

    public DynamicSimpleProperty getProperty() {
        return property;
    }
}
