// Stand-in for the host platform's border of a control's layout style.
package kd.bos.metadata.form;

public class Border {

    private String top;

    public void setTop(String top) {
        this.top = top;
    }
}
