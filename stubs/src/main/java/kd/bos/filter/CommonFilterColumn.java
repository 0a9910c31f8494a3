// Stand-in for the host platform's common filter column: a filter field shown in the filter panel
// with its default values.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonFilterColumn extends FilterColumn {

    private List<Object> defaultValues = new ArrayList<>();

    public CommonFilterColumn(String fieldName) {
        super(fieldName);
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = defaultValues;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValues = new ArrayList<>(Collections.singletonList(defaultValue));
    }
}
