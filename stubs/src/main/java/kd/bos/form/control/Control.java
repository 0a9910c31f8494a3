// Stand-in for the host platform's runtime control of a form: a key, the view it belongs to and its
// click listeners. What a control shows is recorded in its view's control states.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.form.FormView;

public class Control {

    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final Map<String, Object> detachedState = new LinkedHashMap<>();

    public Control() {
    }

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return view == null ? null : view.getModel();
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /**
     * A click on the control: each listener gets beforeClick, then, unless one cancelled, click.
     * Returns whether the click went through.
     */
    public boolean click() {
        BeforeClickEvent before = new BeforeClickEvent(this);
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.beforeClick(before);
        }
        if (before.isCancel()) {
            return false;
        }
        EventObject evt = new EventObject(this);
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.click(evt);
        }
        return true;
    }

    /** What this control shows, as kept by its view (or by the control while it has no view). */
    protected Map<String, Object> state() {
        if (view instanceof FormView) {
            return ((FormView) view).getControlState(key);
        }
        return detachedState;
    }

    /** Adds the values to the list kept in the state under the name. */
    @SuppressWarnings("unchecked")
    protected void append(String name, List<?> values) {
        ((List<Object>) state().computeIfAbsent(name, k -> new ArrayList<>())).addAll(values);
    }
}
