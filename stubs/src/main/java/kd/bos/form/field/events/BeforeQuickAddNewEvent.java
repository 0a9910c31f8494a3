// Stand-in for the host platform's event sent before a base data field opens the form to add a new
// base data row; it can be cancelled.
package kd.bos.form.field.events;

import java.util.EventObject;

public class BeforeQuickAddNewEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeQuickAddNewEvent(Object source) {
        super(source);
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
