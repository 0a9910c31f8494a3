// Stand-in for the host platform's data set row: one result row of a query, read by field name.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {

    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    /** The value of the field at that position of the row (from 0). */
    public Object get(int index) {
        int i = 0;
        for (String name : values.getPropertyNames()) {
            if (i++ == index) {
                return values.get(name);
            }
        }
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    public Integer getInteger(String field) {
        return values.get(field) == null ? null : values.getInt(field);
    }

    public Long getLong(String field) {
        return values.get(field) == null ? null : values.getLong(field);
    }
}
