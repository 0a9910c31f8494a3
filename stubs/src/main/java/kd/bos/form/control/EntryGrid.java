// Stand-in for the host platform's grid of an entry: row colours are recorded in the view, and a
// click on a hyperlink cell reaches its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends AbstractGrid {

    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public void setRowBackcolor(String color, int[] rows) {
        Map<Integer, String> colors = (Map<Integer, String>) state().computeIfAbsent("rowBackcolor", k -> new LinkedHashMap<Integer, String>());
        for (int row : rows) {
            colors.put(row, color);
        }
    }

    /** A click on the hyperlink in the field's cell of the row. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName, rowIndex);
        for (HyperLinkClickListener l : new ArrayList<>(hyperLinkClickListeners)) {
            l.hyperLinkClick(evt);
        }
    }
}
