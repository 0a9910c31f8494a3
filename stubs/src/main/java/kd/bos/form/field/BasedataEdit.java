// Stand-in for the host platform's editor of a base data field: opening its pick list (filtered by
// the listeners), taking the picked row, quick-adding a new row, or choosing a row by number.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDException;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.list.ListShowParameter;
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

    /**
     * Opens the pick list of the base entity, after the listeners' beforeF7Select; returns its show
     * parameter, or null when a listener cancelled.
     */
    public ListShowParameter openF7() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(baseEntityId());
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, property(), parameter);
        for (BeforeF7SelectListener l : new ArrayList<>(beforeF7SelectListeners)) {
            l.beforeF7Select(evt);
        }
        if (evt.isCancel()) {
            return null;
        }
        getView().showForm(parameter);
        return parameter;
    }

    /** Takes the first picked row as the field's value and tells the afterF7Select listeners. */
    public void selectF7(ListSelectedRowCollection rows) {
        getModel().setValue(getKey(), rows.isEmpty() ? null : rows.get(0).getPrimaryKeyValue());
        AfterF7SelectEvent evt = new AfterF7SelectEvent(this, rows);
        for (AfterF7SelectListener l : new ArrayList<>(afterF7SelectListeners)) {
            l.afterF7Select(evt);
        }
    }

    /**
     * Opens the base entity's form to add a row, after the listeners' beforeQuickAddNew; returns
     * its show parameter, or null when a listener cancelled.
     */
    public BaseShowParameter quickAddNew() {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(baseEntityId());
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        BeforeQuickAddNewEvent evt = new BeforeQuickAddNewEvent(this, parameter);
        for (BeforeQuickAddNewListener l : new ArrayList<>(beforeQuickAddNewListeners)) {
            l.beforeQuickAddNew(evt);
        }
        if (evt.isCancel()) {
            return null;
        }
        getView().showForm(parameter);
        return parameter;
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
