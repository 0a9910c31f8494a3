// Stand-in for the gateway framework's base runtime exception: a message and an error code; the
// code is the exception's class name unless one is given.
package kd.ebg.egf.common.exception;

public class EBBaseException extends RuntimeException {
    private final String errorCode;

    public EBBaseException(String message) {
        super(message);
        this.errorCode = getClass().getSimpleName();
    }

    public EBBaseException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorCode = getClass().getSimpleName();
    }

    public EBBaseException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = getClass().getSimpleName();
    }

    public EBBaseException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
