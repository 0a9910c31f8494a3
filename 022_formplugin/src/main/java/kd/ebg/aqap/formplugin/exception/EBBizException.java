package kd.ebg.aqap.formplugin.exception;

import kd.ebg.egf.common.exception.EBBaseException;

/**
 * A business failure met by a screen's service call, shown to the user with its message.
 */
public class EBBizException extends EBBaseException {

    /**
     * The message is shown to the user as given.
     */
    public EBBizException(String message) {
        super(message);
    }

    /**
     * Wraps a lower failure, keeping it as the cause.
     */
    public EBBizException(Throwable cause) {
        super(cause);
    }
}
