// Stand-in for the gateway framework's input kinds of a bank login config item.
package kd.ebg.egf.common.constant;

public enum ConfigInputType {
    TEXT("text"),
    TEXTAREA("textarea"),
    PASSWORD("password"),
    INTEGER("integer"),
    SELECT("select"),
    MUL_SELECT("mulselect"),
    SWITCH("switch"),
    DATE("date"),
    DATE8("date8"),
    UPLOAD("upload"),
    CLICK_TEXT("clicktext");

    private final String inputType;

    ConfigInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInputType() {
        return inputType;
    }
}
