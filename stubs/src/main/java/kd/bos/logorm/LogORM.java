// Stand-in for the host platform's log ORM: queries over log entities, which live in the same
// in-memory store as the other entities.
package kd.bos.logorm;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class LogORM {

    public static LogORM create() {
        return new LogORM();
    }

    /** The rows with the selected fields, skipping start rows and taking at most top (top <= 0: all). */
    public DataSet queryDataSet(String entity, String selectFields, QFilter[] filters, int top, int start) {
        DynamicObjectCollection rows = QueryServiceHelper.query(entity, selectFields, filters);
        int to = top <= 0 ? rows.size() : Math.min(rows.size(), start + top);
        List<DynamicObject> page = rows.subList(Math.min(start, to), to);
        return new DataSet(page);
    }
}
