// Stand-in for the gateway framework's digest functions: MD5 of bytes, and bytes as hex text.
package kd.ebg.egf.common.license.old;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Coder {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Coder() {
    }

    public static byte[] encryptMD5(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    public static String bufferToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return sb.toString();
    }
}
