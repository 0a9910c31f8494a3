package kd.ebg.aqap.common.model.constant;

/**
 * Where a stored certificate came from: written by the system (bank login or account set-up) or
 * entered by a user as another certificate.
 */
public enum CertSource {
    /**
     * The stored number comes from getSource, not ordinal(), so reordering the constants keeps it.
     */
    SYSTEM(0),
    OTHER(1);

    private int source;

    CertSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }
}
