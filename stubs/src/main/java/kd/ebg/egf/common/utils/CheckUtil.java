// Stand-in for the gateway framework's value checks.
package kd.ebg.egf.common.utils;

import java.util.regex.Pattern;

public final class CheckUtil {
    private static final Pattern NUMBER_WORD = Pattern.compile("^[A-Za-z0-9_]+$");

    private CheckUtil() {
    }

    /**
     * True when the text is made of word characters only: letters, digits and '_' (as in "ABC_DC").
     */
    public static boolean checkNumberWord(String value) {
        return value != null && NUMBER_WORD.matcher(value).matches();
    }
}
