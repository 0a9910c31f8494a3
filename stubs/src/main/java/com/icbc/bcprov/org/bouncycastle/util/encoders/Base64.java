// Stand-in for the ICBC SDK's bundled Base64 encoder (standard alphabet, with padding).
package com.icbc.bcprov.org.bouncycastle.util.encoders;

public final class Base64 {

    private Base64() {
    }

    /** The Base64 text of the data, as ASCII bytes. */
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
