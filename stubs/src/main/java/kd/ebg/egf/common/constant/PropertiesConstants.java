// Stand-in for the gateway framework's table of fixed texts that bank replies and switches are
// compared with.
package kd.ebg.egf.common.constant;

import java.util.HashMap;
import java.util.Map;

public final class PropertiesConstants {
    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put("YES", "yes");
        VALUES.put("NO", "no");
        VALUES.put("NOT_RECORD", "没有符合条件的记录");
        VALUES.put("ACCOUNTNAME_ERROR", "户名不符");
    }

    private PropertiesConstants() {
    }

    /**
     * The text for the key; a key not in the table gives itself.
     */
    public static String getValue(String key) {
        String value = VALUES.get(key);
        return value == null ? key : value;
    }
}
