// Stand-in for the gateway framework's exception for a public key alias missing from its key store.
package kd.ebg.egf.common.exception;

public class EBPubKeyAbsentAliasException extends EBBaseException {
    public EBPubKeyAbsentAliasException(String message) {
        super(message);
    }
}
