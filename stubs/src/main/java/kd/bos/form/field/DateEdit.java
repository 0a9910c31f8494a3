// Stand-in for the host platform's editor of a date field.
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
