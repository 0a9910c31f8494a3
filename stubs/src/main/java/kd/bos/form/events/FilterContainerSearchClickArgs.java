// Stand-in for the host platform's event of a search in a list's filter panel: the value chosen
// per filter field, the quick search entries, and the filters built from them.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterParameter;

public class FilterContainerSearchClickArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> filterValues;
    private final List<Map<String, List<Object>>> fastFilterValues;
    private final FilterParameter filterParameter;

    public FilterContainerSearchClickArgs(Object source, Map<String, Object> filterValues,
                                          List<Map<String, List<Object>>> fastFilterValues, FilterParameter filterParameter) {
        super(source);
        this.filterValues = filterValues;
        this.fastFilterValues = fastFilterValues;
        this.filterParameter = filterParameter;
    }

    /** The value chosen for the field: one value, or a list of them; null when none. */
    public Object getFilterValue(String fieldName) {
        return filterValues.get(fieldName);
    }

    /** One entry per quick search; the searched values are under "Value". */
    public List<Map<String, List<Object>>> getFastFilterValues() {
        return fastFilterValues;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }
}
