// Stand-in for the host platform's grouped data set: rows grouped by field values, with counts per
// group.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.store.Values;

public class GroupbyDataSet {

    private final Map<List<String>, List<DynamicObject>> groups = new LinkedHashMap<>();
    private final String[] fields;
    private final List<String> counts = new ArrayList<>();

    GroupbyDataSet(List<DynamicObject> rows, String[] fields) {
        this.fields = fields;
        for (DynamicObject row : rows) {
            List<String> key = new ArrayList<>(fields.length);
            for (String f : fields) {
                key.add(Values.toStr(row.get(f)));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
    }

    /** Adds a column with the number of rows of each group. */
    public GroupbyDataSet count(String alias) {
        counts.add(alias);
        return this;
    }

    /** One row per group: the group's field values and its counts. */
    public DataSet finish() {
        List<DynamicObject> out = new ArrayList<>(groups.size());
        for (List<DynamicObject> group : groups.values()) {
            DynamicObject row = new DynamicObject(new DynamicObjectType(null));
            for (String f : fields) {
                row.set(f, Values.plain(group.get(0).get(f)));
            }
            for (String alias : counts) {
                row.set(alias, group.size());
            }
            out.add(row);
        }
        return new DataSet(out);
    }
}
