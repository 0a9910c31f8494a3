// Stand-in for the gateway framework's exception for a payment that may be sent again.
package kd.ebg.egf.common.exception;

public class EBRePayException extends EBBaseException {
    public EBRePayException(String message) {
        super(message);
    }
}
