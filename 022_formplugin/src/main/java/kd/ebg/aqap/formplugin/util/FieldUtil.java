/*
 * Builds the layout of dynamically created fields. Each public builder makes a metadata field of
 * the right kind and passes it to createFieldAp, which gives the field and its FieldAp the same
 * key and name and turns read-only into a lock. Text from multi-language bridges is resolved first
 * by getName, getDesc and getSourceNames. Tips, integer ranges, length limits and upload buttons
 * are added to a FieldAp after it is built, so the builder must run before those helpers.
 */
package kd.ebg.aqap.formplugin.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.entity.commonfield.BasedataField;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Builds the layout of the dynamic fields of the configuration screens.
 */
public class FieldUtil {

    /**
     * Statuses in which a read-only field is locked.
     */
    public static final String LOCK_ALL = "new,edit,view,submit,audit";

    /**
     * The translated name when there is one, else the plain name.
     */
    public static String getName(MultiLangEnumBridge mlName, String name) {
        return mlName != null ? mlName.loadKDString() : name;
    }

    /**
     * The translated description, else the translated lines joined by line breaks, else the plain
     * description.
     */
    public static String getDesc(MultiLangEnumBridge mlDesc, List<MultiLangEnumBridge> mlDescs, String desc) {
        // Precedence: a single translated description beats the list, and the list beats the plain
        // text. For example, lines A and B with no single description give "A\nB".
        if (mlDesc != null) {
            return mlDesc.loadKDString();
        }
        if (mlDescs != null && !mlDescs.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (MultiLangEnumBridge line : mlDescs) {
                // The break goes before every line except the first, so the result has no leading
                // or trailing newline.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line.loadKDString());
            }
            return sb.toString();
        }
        return desc;
    }

    /**
     * The translated choice names when there are any, else the plain names (the same list).
     */
    public static List<String> getSourceNames(List<MultiLangEnumBridge> mlSourceNames, List<String> sourceNames) {
        // An empty translated list counts as absent, so the plain list is returned as given, which
        // may be null.
        if (mlSourceNames != null && !mlSourceNames.isEmpty()) {
            List<String> names = new ArrayList<>(mlSourceNames.size());
            for (MultiLangEnumBridge name : mlSourceNames) {
                names.add(name.loadKDString());
            }
            return names;
        }
        return sourceNames;
    }

    /**
     * A single-choice drop-down. ControlUtil builds this for any item that has choices.
     */
    public static FieldAp createComboField(String name, String key, boolean readOnly, boolean mustInput, String desc,
                                           List<String> sourceValues, List<String> sourceNames) {
        return createComboField(name, key, readOnly, mustInput, desc, sourceValues, sourceNames, false);
    }

    /**
     * The same build with multiple selection turned on.
     */
    public static FieldAp createMulComboField(String name, String key, boolean readOnly, boolean mustInput, String desc,
                                              List<String> sourceValues, List<String> sourceNames) {
        return createComboField(name, key, readOnly, mustInput, desc, sourceValues, sourceNames, true);
    }

    /**
     * One choice per value, captioned by the name at the same position (the value when there is
     * none).
     */
    private static FieldAp createComboField(String name, String key, boolean readOnly, boolean mustInput, String desc,
                                            List<String> sourceValues, List<String> sourceNames, boolean multiple) {
        ComboField field = new ComboField();
        field.setMultiple(multiple);
        // Null values give a drop-down with no choices.
        if (sourceValues != null) {
            for (int i = 0; i < sourceValues.size(); i++) {
                // When the names run short, the remaining choices are captioned with their own
                // values. For example, values [A, B, C] with names [x] give captions x, B, C.
                // Names beyond the number of values are ignored.
                String caption = sourceNames != null && i < sourceNames.size() ? sourceNames.get(i) : sourceValues.get(i);
                field.getItems().add(new ComboItem(new LocaleString(caption), sourceValues.get(i)));
            }
        }
        FieldAp fieldAp = createFieldAp(field, name, key, mustInput, readOnly);
        setFieldApTips(fieldAp, desc);
        return fieldAp;
    }

    public static FieldAp createDynamicFieldBase(String name, String key, boolean mustInput, boolean readOnly,
                                                 FieldType fieldType, String desc) {
        Field field;
        // TEXTAREA has no case of its own, so it falls to default and gets a plain TextField. A
        // null fieldType makes the switch throw NullPointerException.
        switch (fieldType) {
            case SWITCH:
                field = new CheckBoxField();
                break;
            case INTEGER:
                field = new IntegerField();
                break;
            // Both date kinds build the same field and differ only in display pattern. DATE
            // separates year, month and day with dashes, while DATE8 runs the eight digits
            // together.
            case DATE:
                field = new DateField();
                ((DateField) field).setFormat("yyyy-MM-dd");
                break;
            case DATE8:
                field = new DateField();
                ((DateField) field).setFormat("yyyyMMdd");
                break;
            default:
                field = new TextField();
                break;
        }
        // The tip is attached after createFieldAp returns, because setFieldApTips writes to the
        // FieldAp, not the field.
        FieldAp fieldAp = createFieldAp(field, name, key, mustInput, readOnly);
        setFieldApTips(fieldAp, desc);
        return fieldAp;
    }

    /**
     * Limits an integer field to the range; a missing bound leaves that side open.
     */
    public static void setIntegerFieldApDataScope(FieldAp fieldAp, Integer min, Integer max) {
        // Any other field kind is left untouched, so calling this on a text or drop-down layout
        // does nothing. A null bound is passed through as null.
        if (fieldAp.getField() instanceof IntegerField) {
            ((IntegerField) fieldAp.getField()).setMin(min);
            ((IntegerField) fieldAp.getField()).setMax(max);
        }
    }

    /**
     * A field holding an IP address of the white list, shown by its number.
     */
    public static FieldAp createBasedataField(String name, String key, boolean mustInput, boolean readOnly,
                                              String defValue, boolean isPassword) {
        BasedataField field = new BasedataField();
        field.setBaseEntityId("aqap_white_list");
        field.setDisplayProp("number");
        field.setDefValue(defValue);
        return createFieldAp(field, name, key, mustInput, readOnly);
    }

    public static FieldAp createTextField(ConfigProperty configProperty) {
        TextField field = new TextField();
        // Unlike the other builders, this one sets no tip, and the hidden flag is set on the
        // layout rather than on the field.
        field.setPassword(configProperty.isPassword());
        field.setDefValue(configProperty.getDefValue());
        FieldAp fieldAp = createFieldAp(field, configProperty.getName(), configProperty.getKey(),
                configProperty.isMustInput(), configProperty.isReadOnly());
        fieldAp.setHidden(configProperty.isHidden());
        return fieldAp;
    }

    /**
     * Shows the description as the field's tip; an empty description adds none.
     */
    public static void setFieldApTips(FieldAp fieldAp, String desc) {
        // isNil treats text made only of blanks as empty, so "  " adds no tip.
        if (StringUtil.isNil(desc)) {
            return;
        }
        Tips tips = new Tips();
        tips.setType("text");
        tips.setContent(new LocaleString(desc));
        tips.setLink(false);
        fieldAp.setCtlTips(tips);
    }

    /**
     * A length of 0 or less sets no limit.
     */
    public static void setFieldApMaxLength(TextField field, int maxLength) {
        // Zero or a negative length leaves the field's existing limit unchanged.
        if (maxLength > 0) {
            field.setMaxLength(maxLength);
        }
    }

    /**
     * The upload button of a field, keyed "btn_" plus the field key and running "upload".
     */
    public static ButtonAp createButtonAp(String key) {
        ButtonAp buttonAp = new ButtonAp();
        // The prefix ties the button to its field. For example, field key "cert" gives button
        // "btn_cert", and dropping the four-character prefix gives back the field key.
        buttonAp.setKey("btn_" + key);
        buttonAp.setName(new LocaleString(ResManager.loadKDString("上传", "FieldUtil_0", "ebg-aqap-formplugin")));
        // Every upload button shares this operation key, so a handler has to tell them apart by
        // button key.
        buttonAp.setOperationKey("upload");
        return buttonAp;
    }

    /**
     * All builders go through here. Must-input is set on the field, while read-only becomes a lock
     * on the layout in all LOCK_ALL statuses; a false readOnly sets no lock at all.
     */
    private static FieldAp createFieldAp(Field field, String name, String key, boolean mustInput, boolean readOnly) {
        field.setKey(key);
        field.setName(new LocaleString(name));
        field.setMustInput(mustInput);
        FieldAp fieldAp = new FieldAp();
        fieldAp.setKey(key);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setField(field);
        if (readOnly) {
            fieldAp.setLock(LOCK_ALL);
        }
        return fieldAp;
    }
}
