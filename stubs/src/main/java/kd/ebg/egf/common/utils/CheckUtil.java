// Stand-in for the gateway framework's value checks.
package kd.ebg.egf.common.utils;

import java.util.regex.Pattern;

public final class CheckUtil {
    private static final Pattern NUMBER_WORD = Pattern.compile("^[A-Za-z0-9]+$");

    private CheckUtil() {
    }

    /**
     * True when the text is made of letters and digits only.
     */
    public static boolean checkNumberWord(String value) {
        return value != null && NUMBER_WORD.matcher(value).matches();
    }
}
