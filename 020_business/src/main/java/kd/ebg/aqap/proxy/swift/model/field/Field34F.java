/*
 * Splits a field 34F value into three positional components.
 */
package kd.ebg.aqap.proxy.swift.model.field;

/**
 * Field 34F, floor limit indicator (3!a[1!a]15d): currency, optional D/C mark, amount.
 */
public class Field34F extends SwiftField {

    /**
     * E.g. "USDD2500," gives "USD", "D", "2500,"; "USD2500," gives "USD", null, "2500,"; null
     * gives "", null, null; the amount is not parsed here.
     */
    public Field34F(String value) {
        String v = value == null ? "" : value.trim();
        components.add(v.length() >= 3 ? v.substring(0, 3) : v);
        String rest = v.length() > 3 ? v.substring(3) : "";
        if (!rest.isEmpty() && Character.isLetter(rest.charAt(0))) {
            components.add(rest.substring(0, 1));
            rest = rest.substring(1);
        } else {
            components.add(null);
        }
        components.add(rest.isEmpty() ? null : rest);
    }

    public String getComponent1() {
        return getComponent(1);
    }
}
