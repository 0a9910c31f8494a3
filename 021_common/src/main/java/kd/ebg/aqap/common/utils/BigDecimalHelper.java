package kd.ebg.aqap.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount arithmetic on the texts banks send.
 */
public class BigDecimalHelper {

    private BigDecimalHelper() {
    }

    /**
     * The sum of two amounts given as text; an empty text counts as zero.
     */
    public static BigDecimal add(String a, String b) {
        // The scales of the inputs carry over, e.g. "1.20" plus "" gives 1.20.
        return toDecimal(a).add(toDecimal(b));
    }

    /**
     * The amount with two decimals, without exponent (e.g. 12.5 gives "12.50").
     */
    public static String plain2(BigDecimal amount) {
        // HALF_UP rounds 1.005 to "1.01" and 1.004 to "1.00".
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal toDecimal(String s) {
        // Surrounding blanks are ignored. Any other non-numeric text throws NumberFormatException.
        return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
    }
}
