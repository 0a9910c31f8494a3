// Stand-in for the host platform's container control: its runtime child controls, and the control
// descriptions added to it while the form runs, which are recorded in the view.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void addControls(List<Map<String, Object>> controls) {
        append("addedControls", controls);
    }
}
