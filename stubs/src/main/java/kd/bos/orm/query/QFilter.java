// Stand-in for the host platform's ORM query filter: field, operator and value, joined by and/or,
// evaluated in memory against the rows of the store.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.Values;

public class QFilter {

    private final String field;
    private final String op;
    private final Object value;
    /** Set for a filter parsed from an expression: its whole condition. */
    private final Node expression;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String field, String op, Object value) {
        this.field = field.trim();
        this.op = op.trim().toLowerCase(Locale.ENGLISH);
        this.value = value;
        this.expression = null;
    }

    private QFilter(Node expression) {
        this.field = null;
        this.op = null;
        this.value = null;
        this.expression = expression;
    }

    /**
     * A filter from an expression such as "a = ? and (b <> '1' or c like ?)"; each "?" takes the
     * next parameter. Operators: =, <>, !=, <, <=, >, >=, [not] like, [not] in (...), is [not] null.
     * An empty expression matches every row.
     */
    public static QFilter of(String expression, Object... params) {
        Parser p = new Parser(expression == null ? "" : expression, params == null ? new Object[0] : params);
        return new QFilter(p.parseAll());
    }

    public static QFilter like(String field, Object value) {
        return new QFilter(field, "like", value);
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{Boolean.TRUE, other});
        return this;
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{Boolean.FALSE, other});
        return this;
    }

    public QFilter and(String field, String op, Object value) {
        return and(new QFilter(field, op, value));
    }

    /** The field this filter tests (null for one parsed from an expression). */
    public String getProperty() {
        return field;
    }

    /** The value this filter compares with (null for one parsed from an expression). */
    public Object getValue() {
        return value;
    }

    /**
     * The filters joined to this one, in order; with includeChildren, those joined to them too,
     * each after the filter it is joined to.
     */
    public List<QFilterNest> getNests(boolean includeChildren) {
        List<QFilterNest> out = new ArrayList<>();
        for (Object[] n : nests) {
            QFilter f = (QFilter) n[1];
            out.add(new QFilterNest((Boolean) n[0] ? "and" : "or", f));
            if (includeChildren) {
                out.addAll(f.getNests(true));
            }
        }
        return out;
    }

    /** A filter joined to another by "and" or "or". */
    public static class QFilterNest {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the row satisfies this filter and the filters joined to it, taken left to right. */
    public boolean test(DynamicObject row) {
        // This stub tests each row in memory, whereas on the platform a QFilter becomes a
        // condition of the database query.
        boolean r = expression != null ? expression.test(row) : test(row, field, op, value);
        for (Object[] n : nests) {
            boolean and = (Boolean) n[0];
            QFilter f = (QFilter) n[1];
            r = and ? r && f.test(row) : r || f.test(row);
        }
        return r;
    }

    /** Whether the row satisfies all the filters (null entries are skipped). */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean test(DynamicObject row, String field, String op, Object value) {
        for (Object v : row.resolve(field)) {
            if (matches(v, op, value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Object v, String op, Object value) {
        switch (op) {
            case "is null":
                return v == null;
            case "is not null":
                return v != null;
            case "in":
                return v != null && in(v, value);
            case "not in":
                return v != null && !in(v, value);
            case "like":
                return v != null && value != null && like(Values.toStr(v), Values.toStr(value));
            case "not like":
                return v != null && value != null && !like(Values.toStr(v), Values.toStr(value));
            default:
                break;
        }
        if (v == null || value == null) {
            return false;
        }
        if ("=".equals(op)) {
            return Values.same(v, value);
        }
        if ("!=".equals(op) || "<>".equals(op)) {
            return !Values.same(v, value);
        }
        Integer c = Values.compare(v, value);
        if (c == null) {
            return false;
        }
        switch (op) {
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("unsupported operator " + op);
        }
    }

    private static boolean in(Object v, Object value) {
        Collection<?> items;
        if (value instanceof Collection) {
            items = (Collection<?>) value;
        } else if (value != null && value.getClass().isArray()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                l.add(Array.get(value, i));
            }
            items = l;
        } else {
            items = Arrays.asList(value);
        }
        for (Object i : items) {
            if (Values.same(v, i)) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String text, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '%') {
                re.append(".*");
            } else if (ch == '_') {
                re.append('.');
            } else {
                re.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /** A parsed condition tree. */
    private interface Node {
        boolean test(DynamicObject row);
    }

    /** Recursive descent over the expression: or of ands of comparisons or bracketed expressions. */
    private static final class Parser {
        private final List<String> tokens = new ArrayList<>();
        private final Object[] params;
        private int pos;
        private int param;

        Parser(String s, Object[] params) {
            this.params = params;
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    int j = i + 1;
                    StringBuilder sb = new StringBuilder("'");
                    while (j < s.length()) {
                        if (s.charAt(j) == '\'' && j + 1 < s.length() && s.charAt(j + 1) == '\'') {
                            sb.append('\'');
                            j += 2;
                        } else if (s.charAt(j) == '\'') {
                            break;
                        } else {
                            sb.append(s.charAt(j++));
                        }
                    }
                    tokens.add(sb.toString());
                    i = j + 1;
                } else if ("<>!=".indexOf(c) >= 0) {
                    int j = i + 1;
                    if (j < s.length() && "<>=".indexOf(s.charAt(j)) >= 0) {
                        j++;
                    }
                    tokens.add(s.substring(i, j));
                    i = j;
                } else if ("(),?".indexOf(c) >= 0) {
                    tokens.add(String.valueOf(c));
                    i++;
                } else {
                    int j = i;
                    while (j < s.length() && !Character.isWhitespace(s.charAt(j)) && "<>!=(),?'".indexOf(s.charAt(j)) < 0) {
                        j++;
                    }
                    tokens.add(s.substring(i, j));
                    i = j;
                }
            }
        }

        Node parseAll() {
            if (tokens.isEmpty()) {
                return row -> true;
            }
            Node n = or();
            if (pos < tokens.size()) {
                throw new IllegalArgumentException("unexpected " + tokens.get(pos) + " in filter " + tokens);
            }
            return n;
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private boolean accept(String word) {
            if (peek().equalsIgnoreCase(word)) {
                pos++;
                return true;
            }
            return false;
        }

        private Node or() {
            Node left = and();
            while (accept("or")) {
                Node a = left;
                Node b = and();
                left = row -> a.test(row) || b.test(row);
            }
            return left;
        }

        private Node and() {
            Node left = primary();
            while (accept("and")) {
                Node a = left;
                Node b = primary();
                left = row -> a.test(row) && b.test(row);
            }
            return left;
        }

        private Node primary() {
            if (accept("(")) {
                Node n = or();
                if (!accept(")")) {
                    throw new IllegalArgumentException("missing ) in filter " + tokens);
                }
                return n;
            }
            final String f = tokens.get(pos++);
            final String op;
            final Object v;
            if (accept("is")) {
                op = accept("not") ? "is not null" : "is null";
                accept("null");
                v = null;
            } else if (accept("not")) {
                op = "not " + tokens.get(pos++).toLowerCase(Locale.ENGLISH);
                v = op.endsWith("in") ? list() : value();
            } else {
                op = tokens.get(pos++).toLowerCase(Locale.ENGLISH);
                v = "in".equals(op) ? list() : value();
            }
            // a number on the left ("1=1") is compared as it is, whatever the row
            final Object literal = Values.toDecimal(f);
            if (literal != null) {
                return row -> matches(literal, op, v);
            }
            return row -> test(row, f, op, v);
        }

        private Object list() {
            if (!accept("(")) {
                return value();
            }
            List<Object> l = new ArrayList<>();
            while (!accept(")")) {
                if (!accept(",")) {
                    l.add(value());
                }
            }
            return l.size() == 1 && (l.get(0) instanceof Collection || l.get(0) != null && l.get(0).getClass().isArray())
                    ? l.get(0) : l;
        }

        private Object value() {
            String t = tokens.get(pos++);
            if ("?".equals(t)) {
                return params[param++];
            }
            if (t.startsWith("'")) {
                return t.substring(1);
            }
            return Values.toDecimal(t) != null ? Values.toDecimal(t) : t;
        }
    }
}
