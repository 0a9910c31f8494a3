// Stand-in for the host platform's editor of a base data field: the listeners of its pick list and
// quick-add, and choosing a row by number.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDException;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();
    private final List<BeforeQuickAddNewListener> beforeQuickAddNewListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7SelectListeners.add(listener);
    }

    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
        beforeQuickAddNewListeners.add(listener);
    }

    /** Sets the field to the base data row with that number (null when there is none). */
    public void setItemByNumber(String number) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle(baseEntityId(), "id, number, name",
                new QFilter[]{new QFilter("number", "=", number)});
        getModel().setValue(getKey(), row);
    }

    private DynamicSimpleProperty property() {
        DynamicSimpleProperty p = getModel().getDataEntityType().getProperty(getKey());
        return p == null ? new DynamicSimpleProperty(getKey()) : p;
    }

    private String baseEntityId() {
        DynamicSimpleProperty p = property();
        if (!(p instanceof BasedataProp)) {
            throw new KDException(getKey() + " is not a base data field of the form");
        }
        return ((BasedataProp) p).getBaseEntityId();
    }
}
