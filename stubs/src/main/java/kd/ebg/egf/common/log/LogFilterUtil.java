// Stand-in for the gateway framework's log filter: hides the values of secret fields in the
// messages that are written to the log, and shortens long results.
package kd.ebg.egf.common.log;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LogFilterUtil {
    private static final int MAX_RESULT_LENGTH = 4096;
    private static final String MASK = "******";

    private LogFilterUtil() {
    }

    public static String getSendResult(String result) {
        if (result == null || result.length() <= MAX_RESULT_LENGTH) {
            return result;
        }
        return result.substring(0, MAX_RESULT_LENGTH) + "...(" + result.length() + ")";
    }

    /**
     * The JSON text with the string values of the given keys masked.
     */
    public static String getJsonLog(String json, Collection<String> secretKeys) {
        if (json == null || secretKeys == null) {
            return json;
        }
        String out = json;
        for (String key : secretKeys) {
            Pattern p = Pattern.compile("(\"" + Pattern.quote(key) + "\"\\s*:\\s*\")[^\"]*(\")");
            out = p.matcher(out).replaceAll("$1" + Matcher.quoteReplacement(MASK) + "$2");
        }
        return out;
    }

    /**
     * The XML text with the contents of the given elements masked.
     */
    public static String getXmlLog(String xml, Collection<String> secretTags) {
        if (xml == null || secretTags == null) {
            return xml;
        }
        String out = xml;
        for (String tag : secretTags) {
            String t = Pattern.quote(tag);
            Pattern p = Pattern.compile("(<" + t + "(\\s[^>]*)?>)[^<]*(</" + t + ">)");
            out = p.matcher(out).replaceAll("$1" + Matcher.quoteReplacement(MASK) + "$3");
        }
        return out;
    }
}
