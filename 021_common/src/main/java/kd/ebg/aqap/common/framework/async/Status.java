package kd.ebg.aqap.common.framework.async;

/**
 * Load of a bank task executor.
 */
public enum Status {
    /**
     * Ordinals follow declaration order, so reordering changes the results of ordinal and
     * compareTo.
     */
    FREE, NORMAL, BUSY
}
