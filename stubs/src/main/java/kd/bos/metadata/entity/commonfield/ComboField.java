// Stand-in for the host platform's drop-down field metadata: its choices, and whether several may
// be chosen.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public class ComboField extends Field {

    private final List<ComboItem> items = new ArrayList<>();
    private boolean multiple;

    public List<ComboItem> getItems() {
        return items;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }
}
