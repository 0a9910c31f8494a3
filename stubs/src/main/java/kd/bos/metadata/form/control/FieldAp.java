// Stand-in for the host platform's layout metadata of a field: the field shown and its editor.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.entity.commonfield.BasedataField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp {

    private Field field;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> meta = super.createControl();
        if (field != null) {
            meta.put("field", field.getClass().getSimpleName());
            meta.put("mustInput", field.isMustInput());
        }
        return meta;
    }

    /** The editor of the field's kind. */
    @Override
    public Control buildRuntimeControl() {
        // Integer and check box fields get a plain FieldEdit here, not an editor of their own
        // kind.
        FieldEdit edit = field instanceof BasedataField ? new BasedataEdit()
                : field instanceof ComboField ? (((ComboField) field).isMultiple() ? new MulComboEdit() : new ComboEdit())
                : field instanceof DateField ? new DateEdit()
                : field instanceof TextField ? new TextEdit() : new FieldEdit();
        edit.setKey(getKey());
        return edit;
    }
}
