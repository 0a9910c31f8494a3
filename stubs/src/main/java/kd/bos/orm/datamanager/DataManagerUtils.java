// Stand-in for the host platform's ORM data manager factory: builds the save set of rows as columns
// ("f" + property name) of the table named after their entity.
package kd.bos.orm.datamanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IColumnValuePair;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISaveDataTable;
import kd.bos.dataentity.metadata.ISaveMetaRow;
import kd.bos.orm.store.Values;

public final class DataManagerUtils {

    private DataManagerUtils() {
    }

    public static IDataManager getDataManager(IDataEntityType type) {
        return new IDataManager() {
            @Override
            public IDataEntityType getDataEntityType() {
                return type;
            }

            @Override
            public Object getSaveDataSet(Object[] dataEntities, boolean onlyDirty) {
                List<ISaveMetaRow> rows = new ArrayList<>();
                for (Object o : dataEntities) {
                    DynamicObject row = (DynamicObject) o;
                    List<IColumnValuePair> pairs = new ArrayList<>();
                    for (String name : onlyDirty ? row.getDirtyPropertyNames() : row.getPropertyNames()) {
                        Object v = row.get(name);
                        // Properties holding entry collections are skipped, so the set has one
                        // table with only the entity's own fields, whereas the platform's save set
                        // also carries tables for the entry rows.
                        if (v instanceof Collection) {
                            continue;
                        }
                        pairs.add(pair("f" + name, Values.plain(v)));
                    }
                    rows.add(() -> pairs);
                }
                SaveDataSet set = new SaveDataSet();
                set.getTables().add(new ISaveDataTable() {
                    @Override
                    public IDataEntityType getSchema() {
                        return type;
                    }

                    @Override
                    public ISaveMetaRow[] getSaveRows() {
                        return rows.toArray(new ISaveMetaRow[0]);
                    }
                });
                return set;
            }
        };
    }

    private static IColumnValuePair pair(String column, Object value) {
        return new IColumnValuePair() {
            @Override
            public Column getColumn() {
                return () -> column;
            }

            @Override
            public Object getValue() {
                return value;
            }
        };
    }
}
