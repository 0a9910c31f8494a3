// Stand-in for the host platform's button: a click reaches its listeners and then runs the
// operation bound to the button, if any.
package kd.bos.form.control;

public class Button extends Control {

    private String operationKey;

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    @Override
    public boolean click() {
        boolean done = super.click();
        if (done && operationKey != null && !operationKey.isEmpty() && getView() != null) {
            getView().invokeOperation(operationKey);
        }
        return done;
    }
}
