// Stand-in for the gateway framework's exception for a request that repeats one already done or under way.
package kd.ebg.egf.common.exception;

public class EBDuplicateException extends EBBaseException {
    public EBDuplicateException(String message) {
        super(message);
    }

    public EBDuplicateException(String message, Throwable cause) {
        super(message, cause);
    }
}
