package kd.ebg.aqap.common.utils;

import java.util.regex.Pattern;

/**
 * Regular expression checks.
 */
public class ReUtil {

    private ReUtil() {
    }

    /**
     * True when the whole text matches the expression; a null text never matches.
     */
    public static boolean isMatch(String regex, String content) {
        // The pattern is compiled on every call, and an invalid one throws PatternSyntaxException.
        // matches() needs the whole text, so "ab" does not match "a".
        return content != null && Pattern.compile(regex).matcher(content).matches();
    }
}
