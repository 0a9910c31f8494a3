package kd.ebg.aqap.proxy.swift.model.field;

import java.util.ArrayList;
import java.util.List;

/**
 * A field value split into its numbered components; an absent optional component is null.
 * toString gives the components as "[c1, c2, ...]".
 */
abstract class SwiftField {

    protected final List<String> components = new ArrayList<>(8);

    protected String getComponent(int number) {
        // Numbers start at 1; a number past the last component gives null, the same as an absent
        // optional one, while 0 or less throws.
        return number <= components.size() ? components.get(number - 1) : null;
    }

    @Override
    public String toString() {
        return components.toString();
    }
}
