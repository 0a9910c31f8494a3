// Stand-in for the gateway framework's exception for a private key alias missing from its key store.
package kd.ebg.egf.common.exception;

public class EBPriKeyAbsentAliasException extends EBBaseException {
    public EBPriKeyAbsentAliasException(String message) {
        super(message);
    }
}
