// Stand-in for the row mapping inside the gateway framework's repositories: copies a bean to a
// stored row and back, one row field a bean property; the field name is the property's name in snake case
// ("bankVersionId" -> "bank_version_id") unless the repository names it otherwise.
package kd.ebg.egf.common.repository;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class BeanRows {
    private BeanRows() {
    }

    public static String column(String property, Map<String, String> columns) {
        String named = columns == null ? null : columns.get(property);
        if (named != null) {
            return named;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < property.length(); i++) {
            char c = property.charAt(i);
            if (Character.isUpperCase(c)) {
                boolean prevLower = i > 0 && !Character.isUpperCase(property.charAt(i - 1));
                boolean nextLower = i > 0 && i + 1 < property.length() && Character.isLowerCase(property.charAt(i + 1));
                if (prevLower || nextLower) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static <T> T toBean(DynamicObject row, Class<T> type, Map<String, String> columns) {
        if (row == null) {
            return null;
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (PropertyDescriptor pd : properties(type)) {
                Method setter = pd.getWriteMethod();
                if (setter == null) {
                    continue;
                }
                String col = column(pd.getName(), columns);
                if (!row.containsProperty(col)) {
                    continue;
                }
                Object value = convert(row.get(col), pd.getPropertyType());
                if (value != null || !pd.getPropertyType().isPrimitive()) {
                    setter.invoke(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> List<T> toBeans(DynamicObject[] rows, Class<T> type, Map<String, String> columns) {
        List<T> out = new ArrayList<>();
        if (rows != null) {
            for (DynamicObject row : rows) {
                out.add(toBean(row, type, columns));
            }
        }
        return out;
    }

    /**
     * Writes the bean's simple properties (text, numbers, flags, dates) into the row.
     */
    public static void toRow(Object bean, DynamicObject row, Map<String, String> columns) {
        try {
            for (PropertyDescriptor pd : properties(bean.getClass())) {
                Method getter = pd.getReadMethod();
                if (getter == null || pd.getWriteMethod() == null || !simple(pd.getPropertyType())) {
                    continue;
                }
                row.set(column(pd.getName(), columns), getter.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<PropertyDescriptor> properties(Class<?> type) {
        try {
            BeanInfo info = Introspector.getBeanInfo(type, Object.class);
            List<PropertyDescriptor> out = new ArrayList<>();
            Collections.addAll(out, info.getPropertyDescriptors());
            return out;
        } catch (java.beans.IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean simple(Class<?> t) {
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class
                || t == LocalDate.class || t == LocalDateTime.class || t == Date.class;
    }

    private static Object convert(Object v, Class<?> t) {
        if (v instanceof DynamicObject && !DynamicObject.class.isAssignableFrom(t)) {
            DynamicObject ref = (DynamicObject) v;
            v = ref.containsProperty("number") ? ref.get("number") : ref.getPkValue();
        }
        if (v == null) {
            return null;
        }
        if (t.isInstance(v)) {
            return v;
        }
        String s = String.valueOf(v).trim();
        if (t == String.class) {
            return String.valueOf(v);
        }
        if (s.isEmpty()) {
            return null;
        }
        if (t == boolean.class || t == Boolean.class) {
            return "1".equals(s) || "true".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s);
        }
        if (t == int.class || t == Integer.class) {
            return new BigDecimal(s).intValue();
        }
        if (t == long.class || t == Long.class) {
            return new BigDecimal(s).longValue();
        }
        if (t == BigDecimal.class) {
            return new BigDecimal(s);
        }
        if (t == LocalDateTime.class) {
            if (v instanceof Date) {
                return LocalDateTime.ofInstant(((Date) v).toInstant(), ZoneId.systemDefault());
            }
            return LocalDateTime.parse(s.replace(' ', 'T'));
        }
        if (t == LocalDate.class) {
            if (v instanceof Date) {
                return LocalDateTime.ofInstant(((Date) v).toInstant(), ZoneId.systemDefault()).toLocalDate();
            }
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s, DateTimeFormatter.ISO_LOCAL_DATE);
        }
        if (t == Date.class && v instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        }
        return null;
    }
}
