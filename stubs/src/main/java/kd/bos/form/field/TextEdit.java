// Stand-in for the host platform's editor of a text field.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
