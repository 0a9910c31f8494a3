// Stand-in for the host platform's SQL access: runs the parameterised UPDATE statements the code
// issues against the in-memory store, where a table is an entity and column "fname" is property "name".
package kd.bos.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.MemoryStore;
import kd.bos.orm.store.Values;

public final class DB {

    private static final Pattern UPDATE = Pattern.compile("(?is)\\s*UPDATE\\s+(\\S+)\\s+SET\\s+(.*?)\\s+WHERE\\s+(.*?)\\s*");
    private static final Pattern ASSIGN = Pattern.compile("(?is)\\s*(\\w+)\\s*=\\s*(\\?|(\\w+)\\s*([+-])\\s*(\\d+))\\s*");
    private static final Pattern CONDITION = Pattern.compile("(?is)\\s*(\\w+)\\s*=\\s*\\?\\s*");

    private DB() {
    }

    /**
     * Runs "UPDATE table SET c1=?, c2=c2+1 WHERE c3=? and c4=?" once per parameter array and
     * returns the number of rows each run changed.
     */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        // The route argument is never read here: every statement runs against the one in-memory
        // store, whereas the platform runs it on the database that the route names.
        Matcher m = UPDATE.matcher(sql);
        if (!m.matches()) {
            throw new UnsupportedOperationException("unsupported statement: " + sql);
        }
        String entity = m.group(1);
        List<Matcher> sets = new ArrayList<>();
        for (String part : m.group(2).split(",")) {
            Matcher assignment = ASSIGN.matcher(part);
            if (!assignment.matches()) {
                throw new UnsupportedOperationException("unsupported assignment: " + part);
            }
            sets.add(assignment);
        }
        List<String> conditions = new ArrayList<>();
        for (String part : m.group(3).split("(?i)\\s+and\\s+")) {
            Matcher condition = CONDITION.matcher(part);
            if (!condition.matches()) {
                throw new UnsupportedOperationException("unsupported condition: " + part);
            }
            conditions.add(property(condition.group(1)));
        }
        int[] result = new int[paramsList.size()];
        synchronized (MemoryStore.class) {
            for (int i = 0; i < paramsList.size(); i++) {
                Object[] params = paramsList.get(i);
                int setParams = 0;
                for (Matcher assignment : sets) {
                    if ("?".equals(assignment.group(2))) {
                        setParams++;
                    }
                }
                List<DynamicObject> hits = new ArrayList<>();
                for (DynamicObject row : MemoryStore.rows(entity)) {
                    boolean all = true;
                    for (int c = 0; c < conditions.size() && all; c++) {
                        all = Values.same(row.get(conditions.get(c)), params[setParams + c]);
                    }
                    if (all) {
                        hits.add(row);
                    }
                }
                for (DynamicObject row : hits) {
                    int nextSetParam = 0;
                    for (Matcher assignment : sets) {
                        String name = property(assignment.group(1));
                        if ("?".equals(assignment.group(2))) {
                            row.set(name, params[nextSetParam++]);
                        } else {
                            long step = Long.parseLong(assignment.group(5)) * ("-".equals(assignment.group(4)) ? -1 : 1);
                            row.set(name, (int) (Values.toLong(row.get(property(assignment.group(3)))) + step));
                        }
                    }
                    MemoryStore.save(row);
                }
                result[i] = hits.size();
            }
        }
        return result;
    }

    private static String property(String column) {
        String c = column.toLowerCase(Locale.ENGLISH);
        return c.startsWith("f") ? c.substring(1) : c;
    }
}
