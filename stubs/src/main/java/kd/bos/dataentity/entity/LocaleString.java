// Stand-in for the host platform's text in several languages: language code to text.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

public class LocaleString extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public static final String ZH_CN = "zh_CN";
    public static final String EN_US = "en_US";

    public LocaleString() {
    }

    /** The text in the current language (Chinese). */
    public LocaleString(String value) {
        put(ZH_CN, value);
    }

    /** The text in the current language (Chinese), else the first text held. */
    public String getLocaleValue() {
        String value = get(ZH_CN);
        if (value == null) {
            for (String v : values()) {
                if (v != null) {
                    return v;
                }
            }
        }
        return value;
    }

    public void setLocaleValue_zh_CN(String value) {
        put(ZH_CN, value);
    }

    public void setLocaleValue_en(String value) {
        put(EN_US, value);
    }
}
