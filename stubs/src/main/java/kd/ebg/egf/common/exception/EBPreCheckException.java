// Stand-in for the gateway framework's exception for a request that fails its checks before any bank is called.
package kd.ebg.egf.common.exception;

public class EBPreCheckException extends EBBaseException {
    public EBPreCheckException(String message) {
        super(message);
    }

    public EBPreCheckException(String message, Throwable cause) {
        super(message, cause);
    }

    public EBPreCheckException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
