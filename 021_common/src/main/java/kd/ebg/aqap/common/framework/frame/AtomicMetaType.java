package kd.ebg.aqap.common.framework.frame;

/**
 * Whether a collector's atomic interfaces are business interfaces or system ones.
 */
public enum AtomicMetaType {
    /**
     * BIZ is for business interfaces, SYS for system interfaces.
     */
    BIZ,
    SYS
}
