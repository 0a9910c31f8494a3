// Stand-in for the host platform's text field metadata: maximum length and whether it is a
// password.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {

    private int maxLength;
    private boolean password;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }
}
