// Stand-in for the host platform's code editor control: the text it shows is recorded in the view.
package kd.bos.form.control;

public class CodeEdit extends Control {

    public void setText(String text) {
        state().put("text", text);
    }
}
