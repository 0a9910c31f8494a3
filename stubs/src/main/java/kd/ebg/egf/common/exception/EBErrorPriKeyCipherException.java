// Stand-in for the gateway framework's exception for a wrong password for a private key store.
package kd.ebg.egf.common.exception;

public class EBErrorPriKeyCipherException extends EBBaseException {
    public EBErrorPriKeyCipherException(String message) {
        super(message);
    }
}
