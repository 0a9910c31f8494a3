package kd.ebg.aqap.common.security.proxy;

/**
 * A failure of the signing keys or of signing itself.
 */
public class ProxyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so signing callers need not declare it; the security failure stays as the cause.
     */
    public ProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
