// Stand-in for the gateway framework's exception for a payment the bank has surely refused.
package kd.ebg.egf.common.exception;

public class EBPayFailException extends EBBaseException {
    public EBPayFailException(String message, Throwable cause) {
        super(message, cause);
    }
}
