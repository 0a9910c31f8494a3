// Stand-in for the gateway framework's exception for a failure while serving a request (packing, sending, parsing).
package kd.ebg.egf.common.exception;

public class EBServiceException extends EBBaseException {
    public EBServiceException(String message) {
        super(message);
    }

    public EBServiceException(Throwable cause) {
        super(cause);
    }

    public EBServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public EBServiceException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
