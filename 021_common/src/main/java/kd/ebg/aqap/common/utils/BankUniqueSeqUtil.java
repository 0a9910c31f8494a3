package kd.ebg.aqap.common.utils;

import java.math.BigDecimal;

/**
 * Text forms of values used in detail keys.
 */
public class BankUniqueSeqUtil {

    private BankUniqueSeqUtil() {
    }

    /**
     * The amount without trailing zeros, so 1.50 and 1.5 give the same text; null gives "0".
     */
    public static String parseNumber(BigDecimal number) {
        if (number == null) {
            return "0";
        }
        // The zero check makes 0.00 and 0 both give "0". toPlainString avoids exponents: 100
        // strips to 1E+2 but prints "100".
        return number.compareTo(BigDecimal.ZERO) == 0 ? "0" : number.stripTrailingZeros().toPlainString();
    }
}
