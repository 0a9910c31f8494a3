// Stand-in for the host platform's editor of a base data field: choosing a row by number; it opens
// no pick list or quick-add form.
package kd.bos.form.field;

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

    // no pick list or quick-add form opens in this stand-in, so their listeners are not kept

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
    }

    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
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
