package kd.ebg.aqap.common.utils.gdbopa;

/**
 * An SM2 key pair as raw bytes: the 32-byte private scalar and the 64-byte public point (x then y).
 */
public class SM2KeyPair {

    /**
     * Lengths: 32 bytes private, 64 bytes public.
     */
    private final byte[] priKey;
    private final byte[] pubKey;

    /**
     * The arrays are kept as given, not copied; later changes by the caller show through.
     */
    public SM2KeyPair(byte[] priKey, byte[] pubKey) {
        this.priKey = priKey;
        this.pubKey = pubKey;
    }

    public byte[] getPriKey() {
        return priKey;
    }

    public byte[] getPubKey() {
        return pubKey;
    }
}
