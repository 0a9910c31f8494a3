package kd.ebg.aqap.business.payment.intercept;

import java.math.BigDecimal;

/**
 * The text a payment value is compared by: a number without exponent or trailing zeros, anything
 * else by its string form.
 */
public interface IStringConvert {

    default String stringValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            // Example: 100.00 and 1E+2 both give "100", so equal amounts are equal as text.
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }
}
