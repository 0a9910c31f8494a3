// Stand-in for the host platform's event sent before a control's click is handled; it can be
// cancelled.
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeClickEvent(Object source) {
        super(source);
    }

    /**
     * Always false here, since there is no setCancel; platform listeners can cancel a click.
     */
    public boolean isCancel() {
        return cancel;
    }
}
