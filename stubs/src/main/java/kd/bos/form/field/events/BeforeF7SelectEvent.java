// Stand-in for the host platform's event sent before a base data field opens its pick list: the
// field's property and the list's show parameter, which plug-ins may filter; it can be cancelled.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final DynamicSimpleProperty property;
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, DynamicSimpleProperty property, FormShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public DynamicSimpleProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
