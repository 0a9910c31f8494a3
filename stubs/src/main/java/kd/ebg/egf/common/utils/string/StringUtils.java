// Stand-in for the gateway framework's string utilities.
package kd.ebg.egf.common.utils.string;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class StringUtils {
    private static final Pattern CHINA_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * The text trimmed, null becoming "".
     */
    public static String norm(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Splits on the separator taken literally, keeping empty fields (fixed-position records).
     */
    public static String[] split(String value, String separator) {
        if (value == null) {
            return new String[0];
        }
        return value.split(Pattern.quote(separator), -1);
    }

    public static String byteToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * True for an 11-digit mainland mobile number.
     */
    public static boolean isChinaPhoneLegal(String mobile) {
        return mobile != null && CHINA_MOBILE.matcher(mobile).matches();
    }
}
