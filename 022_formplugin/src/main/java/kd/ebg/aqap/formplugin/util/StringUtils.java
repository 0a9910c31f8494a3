/*
 * Thin wrappers over Apache Commons Lang StringUtils, so callers get its null handling.
 * isEmpty(null) is true, equals(null, null) is true, and isNotBlank rejects text made only of
 * whitespace.
 */
package kd.ebg.aqap.formplugin.util;

/**
 * String comparisons of the screens; a null text counts as empty.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return org.apache.commons.lang3.StringUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(value);
    }

    public static boolean isNotBlank(String value) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(value);
    }

    public static boolean equals(String a, String b) {
        return org.apache.commons.lang3.StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(a, b);
    }
}
