// Stand-in for the gateway framework's exception for a wrong password for a public key store.
package kd.ebg.egf.common.exception;

public class EBErrorPubKeyCipherException extends EBBaseException {
    public EBErrorPubKeyCipherException(String message) {
        super(message);
    }
}
