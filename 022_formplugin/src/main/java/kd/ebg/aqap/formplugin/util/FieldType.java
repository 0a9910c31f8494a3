package kd.ebg.aqap.formplugin.util;

/**
 * Kinds of the dynamic fields built on the configuration screens besides plain text.
 */
public enum FieldType {
    /**
     * createDynamicFieldBase turns these into fields. DATE8 keeps a date as "yyyyMMdd", with no
     * separators.
     */
    SWITCH,
    INTEGER,
    DATE,
    DATE8,
    TEXTAREA
}
