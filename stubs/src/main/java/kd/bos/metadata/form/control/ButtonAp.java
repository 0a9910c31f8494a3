// Stand-in for the host platform's layout metadata of a button and the operation it runs.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp {

    private String operationKey;

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    @Override
    public Control buildRuntimeControl() {
        Button button = new Button();
        button.setKey(getKey());
        button.setOperationKey(operationKey);
        return button;
    }
}
