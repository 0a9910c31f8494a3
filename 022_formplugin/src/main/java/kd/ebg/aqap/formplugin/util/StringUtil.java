package kd.ebg.aqap.formplugin.util;

/**
 * String checks of the screens.
 */
public class StringUtil {

    /**
     * Null, empty or only blanks.
     */
    public static boolean isNil(String value) {
        // trim drops every character up to a space, so tabs and line breaks alone count as blank.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotNil(String value) {
        return !isNil(value);
    }

    public static boolean isNullOrEmpty(String value) {
        // Unlike isNil, "  " is not empty here.
        return value == null || value.isEmpty();
    }
}
