// Stand-in for the host platform's model of the tree beside a list: the parameters of its query
// (e.g. "order").
package kd.bos.mvc.list;

import java.util.LinkedHashMap;
import java.util.Map;

public class TreeListModel {

    private final Map<String, Object> queryParas = new LinkedHashMap<>();

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }
}
