package kd.ebg.aqap.banks.abc.dc.service;

/**
 * Full-width to half-width conversion of the bank's free text (postscripts), so that markers such
 * as "_KD_" written in full-width forms are still found.
 */
public class BCConvert {

    public static String qj2bj(String src) {
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(src.length());
        for (char c : src.toCharArray()) {
            // The ideographic space becomes an ordinary space.
            if (c == '\u3000') {
                sb.append(' ');
            } else if (c >= '\uFF01' && c <= '\uFF5E') {
                // Full-width ！ to ～ lie 0xFEE0 above ASCII ! to ~. Example: U+FF3F becomes "_",
                // U+005F.
                sb.append((char) (c - 0xFEE0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
