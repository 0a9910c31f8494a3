// Stand-in for the host platform's filter of the tree beside a list page.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class TreeFilterParameter {

    private List<QFilter> qFilters = new ArrayList<>();

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}
