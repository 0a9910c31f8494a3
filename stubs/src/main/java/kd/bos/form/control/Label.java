// Stand-in for the host platform's label: the text it shows is recorded in the view.
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        state().put("text", text);
    }
}
