// Stand-in for the host platform's event sent before a form closes: whether to check unsaved
// changes, and a cancel.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean checkDataChange = true;
    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }

    /**
     * Always false here, since there is no setCancel, unlike the platform class.
     */
    public boolean isCancel() {
        return cancel;
    }
}
