// Stand-in for the host platform's layout style of a control.
package kd.bos.metadata.form;

public class Style {

    private Border border;

    public void setBorder(Border border) {
        this.border = border;
    }
}
