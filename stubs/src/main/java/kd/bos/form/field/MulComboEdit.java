// Stand-in for the host platform's editor of a multi-choice drop-down field.
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
