// Stand-in for the gateway framework's exception for a payment whose outcome at the bank is not known.
package kd.ebg.egf.common.exception;

public class EBPayUnknownException extends EBBaseException {
    public EBPayUnknownException(String message) {
        super(message);
    }

    public EBPayUnknownException(String message, Throwable cause) {
        super(message, cause);
    }
}
