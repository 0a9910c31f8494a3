// Stand-in for the gateway framework's reflective bean field utilities.
package kd.ebg.egf.common.utils.file;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public final class FieldUtils {
    private FieldUtils() {
    }

    /**
     * Copies every field the target also has (same name in any case, assignable type, or text into
     * an amount) from source to target.
     */
    public static void fieldsCopy(Object source, Object target) {
        copyFields(source, target, null);
    }

    /**
     * As {@link #fieldsCopy(Object, Object)}, leaving out the named fields.
     */
    public static void copyFields(Object source, Object target, String[] ignoreFields) {
        List<String> ignored = ignoreFields == null ? Collections.<String>emptyList() : Arrays.asList(ignoreFields);
        // names are matched ignoring case, so an account's bankVersionId fills a bankVersionID
        Map<String, Field> targetFields = new LinkedHashMap<>();
        for (Field field : fields(target.getClass()).values()) {
            targetFields.putIfAbsent(field.getName().toLowerCase(Locale.ROOT), field);
        }
        for (Field field : fields(source.getClass()).values()) {
            Field targetField = targetFields.get(field.getName().toLowerCase(Locale.ROOT));
            if (targetField != null && targetField.getType() == BigDecimal.class && field.getType() == String.class
                    && !ignored.contains(field.getName())) {
                // an amount given as text, such as a payment detail's "100.00"
                String text = (String) get(field, source);
                set(targetField, target, text == null || text.trim().isEmpty() ? null : new BigDecimal(text.trim()));
                continue;
            }
            if (targetField == null || ignored.contains(field.getName())
                    || !wrap(targetField.getType()).isAssignableFrom(wrap(field.getType()))) {
                continue;
            }
            Object value = get(field, source);
            if (value != null || !targetField.getType().isPrimitive()) {
                set(targetField, target, value);
            }
        }
    }

    /**
     * Fills the target's null fields with the source's values of the same fields.
     */
    public static void mergeField(Object target, Object source) {
        Map<String, Field> sourceFields = fields(source.getClass());
        for (Field field : fields(target.getClass()).values()) {
            Field sourceField = sourceFields.get(field.getName());
            if (sourceField == null || field.getType().isPrimitive() || get(field, target) != null
                    || !field.getType().isAssignableFrom(sourceField.getType())) {
                continue;
            }
            set(field, target, get(sourceField, source));
        }
    }

    /**
     * The field's value as text, or null when the object has no such field or it is null.
     */
    public static String getFieldValue(Object object, String fieldName) {
        if (object == null) {
            return null;
        }
        Field field = fields(object.getClass()).get(fieldName);
        if (field == null) {
            return null;
        }
        Object value = get(field, object);
        return value == null ? null : String.valueOf(value);
    }

    private static Map<String, Field> fields(Class<?> type) {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                    fields.putIfAbsent(field.getName(), field);
                }
            }
        }
        return fields;
    }

    private static Object get(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
