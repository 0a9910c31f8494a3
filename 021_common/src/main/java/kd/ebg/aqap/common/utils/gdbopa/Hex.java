/*
 * Converts between byte arrays and hexadecimal text. Encoding writes two uppercase digits per
 * byte, high nibble first. Decoding accepts either case and rejects odd lengths or non-hex
 * characters with a KeyException.
 */
package kd.ebg.aqap.common.utils.gdbopa;

import java.security.KeyException;

import kd.bos.dataentity.resource.ResManager;

/**
 * hex(16进制)编码类
 *
 */
public class Hex {
    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    private static char[] hex = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] b) {
        return encode(b, 0, b.length);
    }

    /**
     * 对字节数组字节进行hex编码
     *
     * @param b
     * @return
     */
    public static String encode(byte[] b, int pos, int len) {
        // Two output characters per byte, read from b[pos] to b[pos+len-1], so pos+len must not
        // exceed b.length; for example byte 0x3C gives 0x3C>>4 = 3 -> '3' and 0x3C & 0x0F = 12 ->
        // 'C', so "3C".
        char[] hexCh = new char[len * 2];
        int i = pos, j = 0;
        while (i < len + pos) {
            // Masking with 0xFF before the shift stops negative bytes from sign-extending: byte -1
            // becomes 255, and 255>>4 = 15 -> 'F'.
            hexCh[j] = hex[(b[i] & 0xFF) >> 4];
            j++;
            hexCh[j] = hex[b[i] & 0x0F];
            i++;
            j++;
        }
        return new String(hexCh);
    }

    /**
     * 解码
     *
     * @param hex
     * @return
     * @throws KeyException
     */
    public static byte[] decode(String hex) throws KeyException {
        // Null or empty input yields null, not an empty array.
        if (hex == null || "".equals(hex)) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new KeyException(ResManager.loadKDString("字符串长度不正确，请检查字符串是否正确输入。","Hex_0", "ebg-aqap-banks-gdb-opb"));
        }

        int ascLen = hex.length() / 2;
        char[] hexCh = hex.toCharArray();
        byte[] asc = new byte[ascLen];
        for (int i = 0; i < ascLen; i++) {
            // The first character of each pair sets the high nibble and the second is ORed in as
            // the low nibble: "B7" gives ('B' - 0x41 + 10) << 4 = 0xB0, then 0xB0 | 7 = 0xB7.
            if (((hexCh[2 * i] >= '0') && (hexCh[2 * i] <= '9'))) {
                asc[i] = ((byte) ((hexCh[2 * i] - 0x30) << 4));
            } else if (((hexCh[2 * i] >= 'A') && (hexCh[2 * i] <= 'F'))) {
                asc[i] = ((byte) ((hexCh[2 * i] - 0x41 + 10) << 4));
            } else if (((hexCh[2 * i] >= 'a') && (hexCh[2 * i] <= 'f'))) {
                asc[i] = ((byte) ((hexCh[2 * i] - 0x61 + 10) << 4));
            } else {
                throw new KeyException(ResManager.loadKDString("请检查字符串是否正确输入。","Hex_1", "ebg-aqap-banks-gdb-opb"));
            }
            if (((hexCh[2 * i + 1] >= '0') && (hexCh[2 * i + 1] <= '9'))) {
                asc[i] |= (byte) (hexCh[2 * i + 1] - 0x30);
            } else if (((hexCh[2 * i + 1] >= 'A') && (hexCh[2 * i + 1] <= 'F'))) {
                asc[i] |= (byte) (hexCh[2 * i + 1] - 0x41 + 10);
            } else if (((hexCh[2 * i + 1] >= 'a') && (hexCh[2 * i + 1] <= 'f'))) {
                asc[i] |= (byte) (hexCh[2 * i + 1] - 0x61 + 10);
            } else {
                throw new KeyException(ResManager.loadKDString("请检查字符串是否正确输入。","Hex_1", "ebg-aqap-banks-gdb-opb"));
            }
        }
        return asc;
    }
}
