/*
 * Maps between beans and DynamicObject rows by reflection for the repositories. The list of fields
 * comes from fields, which walks the class and its superclasses, and snake turns each field name
 * into its column name. toRow and toBean copy the values, passing them through toStored and
 * fromStored for type conversion. After a save, copyIds writes the ids the store assigned back
 * onto the beans.
 */
package kd.ebg.aqap.common.model.repository;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Copies the fields of a plain bean to a stored row and back. A row's field names are the bean's
 * field names in snake case (bankVersionID -> bank_version_id); dates are stored as Date, and a
 * text field without a value reads as empty.
 */
public final class RowMapper {

    private RowMapper() {
    }

    public static String snake(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                boolean afterLower = i > 0 && !Character.isUpperCase(name.charAt(i - 1)) && name.charAt(i - 1) != '_';
                boolean beforeLower = i > 0 && i + 1 < name.length() && Character.isUpperCase(name.charAt(i - 1))
                        && Character.isLowerCase(name.charAt(i + 1));
                if (afterLower || beforeLower) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Subclass fields come before superclass fields; static fields are skipped, and each field
     * kept is made accessible for the later get and set calls.
     */
    public static List<Field> fields(Class<?> type) {
        List<Field> result = new ArrayList<>(32);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }

    /**
     * The comma-separated row fields of a bean type, for loading.
     */
    public static String properties(Class<?> type) {
        StringBuilder sb = new StringBuilder();
        for (Field field : fields(type)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(snake(field.getName()));
        }
        return sb.toString();
    }

    public static DynamicObject toRow(String entity, Object bean) {
        return toRow(BusinessDataServiceHelper.newDynamicObject(entity), bean);
    }

    /**
     * Writes every field of the bean into the row. An id that fits a row id is kept as the row id;
     * any other id is left for the store to assign.
     */
    public static DynamicObject toRow(DynamicObject row, Object bean) {
        try {
            for (Field field : fields(bean.getClass())) {
                String name = snake(field.getName());
                Object value = field.get(bean);
                // The id never goes through toStored. "123" becomes 123L, while an empty,
                // non-numeric or 19-digit id sets nothing, so an id already on a reused row stays.
                if ("id".equals(name)) {
                    if (value != null && String.valueOf(value).matches("[0-9]{1,18}")) {
                        row.set("id", Long.parseLong(String.valueOf(value)));
                    }
                    continue;
                }
                row.set(name, toStored(value));
            }
            return row;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T toBean(DynamicObject row, Class<T> type) {
        if (row == null) {
            return null;
        }
        try {
            // The type needs a no-argument constructor; a failure here surfaces as
            // IllegalStateException.
            T bean = type.getDeclaredConstructor().newInstance();
            for (Field field : fields(type)) {
                String name = snake(field.getName());
                // A column missing from the loaded row gives null, as does a stored value that
                // fromStored cannot convert.
                Object value = row.containsProperty(name) ? fromStored(row.get(name), field.getType()) : null;
                if (value == null && field.getType() == String.class) {
                    // a text column reads as empty, never as null
                    value = "";
                }
                // Null is written only onto a non-primitive field whose column was loaded. A
                // primitive field keeps its default, and a missing column leaves the constructor's
                // value, except that a text field always receives at least an empty string.
                if (value != null || (row.containsProperty(name) && !field.getType().isPrimitive())) {
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> List<T> toBeans(DynamicObject[] rows, Class<T> type) {
        List<T> result = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows != null) {
            for (DynamicObject row : rows) {
                result.add(toBean(row, type));
            }
        }
        return result;
    }

    public static DynamicObject[] toRows(String entity, List<?> beans) {
        DynamicObject[] rows = new DynamicObject[beans.size()];
        for (int i = 0; i < beans.size(); i++) {
            rows[i] = toRow(entity, beans.get(i));
        }
        return rows;
    }

    /**
     * Copies the ids the store gave to saved rows back onto the beans, by position.
     */
    public static void copyIds(Object[] saved, List<?> beans) {
        try {
            // Stops at the shorter of the two lists. A saved row without an id, or a bean whose id
            // field is neither text nor long, is left unchanged.
            for (int i = 0; i < saved.length && i < beans.size(); i++) {
                Object id = ((DynamicObject) saved[i]).get("id");
                for (Field field : fields(beans.get(i).getClass())) {
                    if ("id".equals(field.getName()) && id != null) {
                        Class<?> t = field.getType();
                        if (t == String.class) {
                            field.set(beans.get(i), String.valueOf(id));
                        } else if (t == long.class || t == Long.class) {
                            field.set(beans.get(i), Long.parseLong(String.valueOf(id)));
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only LocalDateTime and LocalDate are converted, both in the system time zone, and a
     * LocalDate becomes the Date at the start of that day; anything else, null included, passes
     * through.
     */
    public static Object toStored(Object value) {
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        return value;
    }

    public static Object fromStored(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        // Primitive field types never pass this check, because int.class and the like match no
        // object, so an int or long field is always parsed from the value's text.
        if (type.isInstance(value)) {
            return value;
        }
        String text = String.valueOf(value);
        if (type == String.class) {
            // A reference column holds a DynamicObject, and a text field receives its id.
            return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).get("id")) : text;
        }
        if (type == LocalDateTime.class && value instanceof Date) {
            return LocalDateTime.ofInstant(((Date) value).toInstant(), ZoneId.systemDefault());
        }
        if (type == LocalDate.class && value instanceof Date) {
            return LocalDateTime.ofInstant(((Date) value).toInstant(), ZoneId.systemDefault()).toLocalDate();
        }
        if (text.isEmpty()) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            // Numbers go through BigDecimal, so decimal text is accepted and cut toward zero:
            // "12.7" gives 12.
            return new BigDecimal(text).intValue();
        }
        if (type == long.class || type == Long.class) {
            return new BigDecimal(text).longValue();
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only "true" in any case, or "1", reads as true; any other non-empty text reads as
            // false.
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        if (type == LocalDateTime.class) {
            // A space-separated timestamp is turned into ISO form before parsing; text in any
            // other form throws DateTimeParseException.
            return LocalDateTime.parse(text.replace(' ', 'T'));
        }
        if (type == LocalDate.class) {
            // Only the first ten characters are parsed, so a date followed by a time is accepted.
            return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
        }
        return null;
    }
}
