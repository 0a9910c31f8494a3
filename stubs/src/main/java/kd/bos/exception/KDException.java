// Stand-in for the host platform's base runtime exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }

    /** An exception with the error code's code and message. */
    public KDException(ErrorCode errorCode) {
        this(null, errorCode);
    }

    /** An exception with the error code's code and message. */
    public KDException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getCode() + ": " + errorCode.getMessage(), cause);
    }
}
