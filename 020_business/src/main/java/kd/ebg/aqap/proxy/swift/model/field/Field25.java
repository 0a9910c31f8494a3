package kd.ebg.aqap.proxy.swift.model.field;

/**
 * Field 25, account identification: component 1 is the account (first line of the value).
 */
public class Field25 extends SwiftField {

    public Field25(String value) {
        // Only the first line is kept, trimmed; a null value gives a null component.
        components.add(value == null ? null : value.split("\n")[0].trim());
    }

    public String getComponent1() {
        return getComponent(1);
    }
}
