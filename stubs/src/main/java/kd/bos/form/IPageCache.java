// Stand-in for the host platform's page cache: text values a form keeps by key while it is open.
package kd.bos.form;

public interface IPageCache {

    /** The value put under the key, or null. */
    String get(String key);

    void put(String key, String value);
}
