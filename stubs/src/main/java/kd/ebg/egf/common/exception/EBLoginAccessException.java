// Stand-in for the gateway framework's exception for a bank login or session that the bank refuses.
package kd.ebg.egf.common.exception;

public class EBLoginAccessException extends EBBaseException {
    public EBLoginAccessException(String message) {
        super(message);
    }
}
