package kd.ebg.aqap.banks.bjrcb.cmp.utils;

/**
 * Message framing helpers of the bank's communication platform.
 */
public class MessageUtil {

    /**
     * The length field of a message: the number left-padded with zeros to 10 digits, e.g. 102 gives
     * "0000000102".
     */
    public static String formatNumber(long number) {
        // A number of more than 10 digits is written in full, so the field then grows beyond 10
        // characters.
        return String.format("%010d", number);
    }
}
