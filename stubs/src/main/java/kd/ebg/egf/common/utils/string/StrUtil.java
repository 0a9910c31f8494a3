// Stand-in for the gateway framework's short string utilities.
package kd.ebg.egf.common.utils.string;

public final class StrUtil {
    private StrUtil() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The items joined by the separator; null items are skipped.
     */
    public static String join(String separator, String... items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (item == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
