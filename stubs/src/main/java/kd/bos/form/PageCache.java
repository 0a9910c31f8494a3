// Stand-in for the host platform's page cache of one open form: an in-memory map.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageCache implements IPageCache {

    private final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    /** Everything the form has put, in the order first put. */
    public Map<String, String> getAll() {
        return values;
    }
}
