// Stand-in for the host platform's editor of a drop-down field: the choices it offers are recorded
// in the view.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {

    public void setComboItems(List<ComboItem> items) {
        state().put("comboItems", new ArrayList<>(items));
    }
}
