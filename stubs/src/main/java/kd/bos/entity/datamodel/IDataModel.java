// Stand-in for the host platform's data model of a form: the values of the form's fields and the
// rows of its entries, by key. A key the form does not have is refused.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IDataModel extends IEntryOperate {

    /** The field's value, or an entry's rows for an entry key. */
    Object getValue(String key);

    /** Sets a field; a change is reported to the form's plug-ins as a property change. */
    void setValue(String key, Object value);

    /** Sets a field of the entry row. */
    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    void putContextVariable(String key, Object value);

    Object getContextVariable(String key);

    void setDataChanged(boolean dataChanged);

    /** Until endInit, values set raise no property change. */
    void beginInit();

    void endInit();
}
