// Stand-in for the host platform's query data set: the rows of a query over the in-memory store,
// iterated once, with counting, filtering, ordering and grouping.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.Values;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final List<DynamicObject> rows;
    private int next;

    public DataSet(List<DynamicObject> rows) {
        this.rows = new ArrayList<>(rows);
    }

    /** How many rows hold a value in the field; with distinct, how many different values. */
    public long count(String field, boolean distinct) {
        Set<String> seen = new HashSet<>();
        long n = 0;
        for (DynamicObject row : rows) {
            Object v = row.get(field);
            if (v != null && (!distinct || seen.add(Values.toStr(v)))) {
                n++;
            }
        }
        return n;
    }

    /** A data set of the same rows, to be read on its own. */
    public DataSet copy() {
        return new DataSet(rows);
    }

    /** The rows that satisfy the condition, e.g. "has_receipt = '1'". */
    public DataSet filter(String condition) {
        QFilter f = QFilter.of(condition);
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (f.test(row)) {
                out.add(row);
            }
        }
        return new DataSet(out);
    }

    /** The rows ordered by the fields, each "field [asc|desc]". */
    public DataSet orderBy(String[] fields) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String field : fields) {
            String[] p = field.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> {
                Object x = a.get(p[0]);
                Object y = b.get(p[0]);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                Integer r = Values.compare(x, y);
                return r == null ? 0 : r;
            };
            order = order.thenComparing(p.length > 1 && "desc".equals(p[1].toLowerCase(Locale.ENGLISH)) ? c.reversed() : c);
        }
        List<DynamicObject> out = new ArrayList<>(rows);
        out.sort(order);
        return new DataSet(out);
    }

    /** Groups the rows by the values of the fields. */
    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows, fields);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        return new Row(rows.get(next++));
    }

    @Override
    public void close() {
        next = rows.size();
    }
}
