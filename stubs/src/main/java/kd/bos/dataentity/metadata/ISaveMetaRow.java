// Stand-in for the host platform's save metadata: one row to be written and its changed columns.
package kd.bos.dataentity.metadata;

import java.util.List;

public interface ISaveMetaRow {

    List<IColumnValuePair> getDirtyValues();
}
