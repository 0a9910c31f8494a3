/*
 * Carries the settings of one dynamic text field to FieldUtil.createTextField. That method copies
 * the name, key, must-input, read-only, default, password and hidden flags into the built field
 * and its layout. ControlUtil's item loop sets the name, key and first default.
 */
package kd.ebg.aqap.formplugin.util;

/**
 * The settings of one dynamic text field of a configuration screen.
 */
public class ConfigProperty {
    private String name;
    private String key;
    /**
     * The booleans start false. A new field is therefore optional, editable, plain text and
     * visible unless a setter changes it.
     */
    private boolean mustInput;
    /**
     * When true, the layout is locked in every status listed in FieldUtil.LOCK_ALL.
     */
    private boolean readOnly;
    private String defValue;
    private boolean password;
    private boolean hidden;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
