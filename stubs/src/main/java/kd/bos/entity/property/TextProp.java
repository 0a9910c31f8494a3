// Stand-in for the host platform's text field property, which may hold a password.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    private boolean password;

    public void setPassword(boolean password) {
        this.password = password;
    }
}
