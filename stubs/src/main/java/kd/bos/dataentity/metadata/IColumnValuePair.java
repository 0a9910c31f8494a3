// Stand-in for the host platform's save metadata: one column of a row to be written, with its value.
package kd.bos.dataentity.metadata;

public interface IColumnValuePair {

    Column getColumn();

    Object getValue();

    /** A database column, named "f" + the property name (property "version" is column "fversion"). */
    interface Column {
        String getName();
    }
}
