// Stand-in for the host platform's data model of an open form: one row of the form's entity type,
// whose fields and entries are read and set by key (ignoring case); a key the type lacks is
// refused. Setting a field to a new value tells the form's plug-ins (propertyChanged), except
// while the model is initialising.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDException;
import kd.bos.orm.store.MemoryStore;

public class FormDataModel implements IDataModel {

    private final FormView view;
    private MainEntityType type;
    private FormDataEntity data;
    private final Map<String, Object> contextVariables = new HashMap<>();
    private boolean dataChanged;
    private int initDepth;

    public FormDataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        this.data = new FormDataEntity(type);
    }

    /** Takes a new entity type; the values held so far are kept. */
    void setDataEntityType(MainEntityType newType) {
        FormDataEntity old = data;
        type = newType;
        data = new FormDataEntity(newType);
        copyInto(old);
    }

    /** A multi-language text field: its value is an OrmLocaleValue, an empty one until set. */
    static final class LocaleProp extends TextProp {
    }

    /**
     * Starts new data: an id of 0, an empty value in each multi-language field and the values of
     * the given row, if any.
     */
    void createNew(DynamicObject values) {
        data = new FormDataEntity(type);
        data.set("id", 0L);
        for (DynamicSimpleProperty p : type.getProperties()) {
            if (p instanceof LocaleProp) {
                data.set(p.getName(), new OrmLocaleValue());
            }
        }
        if (values != null) {
            copyInto(values);
        }
        dataChanged = false;
    }

    /** Shows a stored row; base data fields holding an id get the referenced row. */
    void load(DynamicObject stored) {
        data = new FormDataEntity(type);
        copyInto(stored);
        for (DynamicSimpleProperty p : type.getProperties()) {
            if (p instanceof BasedataProp && data.get(p.getName()) != null) {
                data.set(p.getName(), toBasedata((BasedataProp) p, data.get(p.getName())));
            }
        }
        dataChanged = false;
    }

    private void copyInto(DynamicObject values) {
        for (String name : values.getPropertyNames()) {
            data.set(name, values.get(name));
        }
    }

    private DynamicSimpleProperty property(String key) {
        DynamicSimpleProperty p = type.getProperty(key);
        if (p == null) {
            throw new KDException(String.format("The form %s has no field %s.", type.getName(), key));
        }
        return p;
    }

    private EntryProp entryOf(String field) {
        for (DynamicSimpleProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).hasField(field)) {
                return (EntryProp) p;
            }
        }
        throw new KDException(String.format("The form %s has no entry field %s.", type.getName(), field));
    }

    private EntryProp entry(String entryKey) {
        DynamicSimpleProperty p = property(entryKey);
        if (!(p instanceof EntryProp)) {
            throw new KDException(String.format("%s of the form %s is not an entry.", entryKey, type.getName()));
        }
        return (EntryProp) p;
    }

    /** A base data value given as an id becomes the referenced row (null when there is none). */
    private static Object toBasedata(BasedataProp p, Object value) {
        if (value == null || value instanceof DynamicObject || p.getBaseEntityId() == null) {
            return value;
        }
        return MemoryStore.find(p.getBaseEntityId(), value);
    }

    @Override
    public Object getValue(String key) {
        DynamicSimpleProperty p = property(key);
        if (p instanceof EntryProp) {
            return data.getDynamicObjectCollection(p.getName());
        }
        return data.get(p.getName());
    }

    @Override
    public void setValue(String key, Object value) {
        DynamicSimpleProperty p = property(key);
        if (p instanceof BasedataProp) {
            value = toBasedata((BasedataProp) p, value);
            if (((BasedataProp) p).getRefIdPropName() != null) {
                data.set(((BasedataProp) p).getRefIdPropName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
        }
        Object old = data.get(p.getName());
        data.set(p.getName(), value);
        changed(p, old, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        EntryProp entry = entryOf(key);
        DynamicObject rowData = getEntryRowEntity(entry.getName(), row);
        if (entry.getBaseEntityId(key) != null && value != null && !(value instanceof DynamicObject)) {
            value = MemoryStore.find(entry.getBaseEntityId(key), value);
        }
        Object old = rowData.get(key);
        rowData.set(key, value);
        // Listeners get a bare property made from the key, not the entry field's own metadata as
        // on the platform.
        changed(new DynamicSimpleProperty(key), old, value, row);
    }

    private void changed(DynamicSimpleProperty p, Object old, Object value, int row) {
        dataChanged = true;
        if (initDepth == 0 && !Objects.equals(old, value)) {
            view.firePropertyChanged(new PropertyChangedArgs(this, p, old, value, row));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored here, so the same row is always returned with its entries; on
        // the platform, false can leave entry data out.
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        dataChanged = true;
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        dataChanged = true;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entry(entryKey).getName());
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return getEntryEntity(entryKey).get(row);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public void putContextVariable(String key, Object value) {
        contextVariables.put(key, value);
    }

    @Override
    public Object getContextVariable(String key) {
        return contextVariables.get(key);
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        if (initDepth > 0) {
            initDepth--;
        }
    }

    /** The form's row: a property name that matches one of the type's ignoring case means it. */
    private static final class FormDataEntity extends DynamicObject {

        private final MainEntityType entityType;

        FormDataEntity(MainEntityType entityType) {
            super(entityType);
            this.entityType = entityType;
        }

        private String canonical(String name) {
            DynamicSimpleProperty p = entityType.getProperty(name);
            return p == null ? name : p.getName();
        }

        @Override
        public Object get(String name) {
            return super.get(canonical(name));
        }

        @Override
        public void set(String name, Object value) {
            super.set(canonical(name), value);
        }
    }
}
