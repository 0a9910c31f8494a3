package kd.ebg.aqap.common.framework.properties;

/**
 * The kind of object a property configuration belongs to; its name is the object name under which
 * the values are stored.
 */
public enum PropertyName {
    /**
     * Each constant's name is the object name its values are stored under. Renaming a constant
     * moves its values to a different object.
     */
    BANK_BUSINESS,
    COMMON_BUSINESS,
    SYSTEM
}
