package kd.ebg.aqap.proxy.swift.model.field;

import java.util.List;

/**
 * Field 86, information to the account owner: up to six narrative lines, one component each.
 */
public class Field86 extends SwiftField {

    public Field86(String value) {
        // split drops trailing empty strings, so a final newline adds no component; an empty value
        // still gives one empty component.
        for (String line : value.split("\n")) {
            components.add(line);
        }
    }

    public List<String> getComponents() {
        return components;
    }
}
