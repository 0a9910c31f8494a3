// Stand-in for part of the gateway framework's code-less packer: the simple fields of a bean as text
// (numbers plain, dates in the given pattern); null fields and nested beans are left out.
package kd.ebg.egf.common.codeless;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public final class BeanValues {
    private BeanValues() {
    }

    public static Map<String, String> toMap(Field[] fields, String datePattern, Object bean) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers()) || values.containsKey(field.getName())) {
                continue;
            }
            Object value;
            try {
                field.setAccessible(true);
                value = field.get(bean);
            } catch (IllegalAccessException e) {
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            }
            String text = text(value, datePattern);
            if (text != null) {
                values.put(field.getName(), text);
            }
        }
        return values;
    }

    private static String text(Object value, String datePattern) {
        if (value == null) {
            return null;
        } else if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        } else if (value instanceof TemporalAccessor) {
            return DateTimeFormatter.ofPattern(datePattern).format((TemporalAccessor) value);
        } else if (value instanceof Date) {
            return new SimpleDateFormat(datePattern).format((Date) value);
        } else if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum) {
            return String.valueOf(value);
        }
        return null;
    }
}
