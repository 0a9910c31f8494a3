package kd.ebg.aqap.banks.zrc.dc.util;

import java.math.BigDecimal;

public class Request {

    // Turns an amount in cents into a string with two decimal places, e.g. "5" -> "0.05".
    public static String processBalance(String balance) {
        StringBuilder sb = new StringBuilder();
        // Padding to at least three digits keeps a leading zero before the point; "12" becomes
        // "0.12". An empty string would fail at the insert.
        if (balance.length() == 1) {
            sb.append("00");
        } else if (balance.length() == 2) {
            sb.append("0");
        }
        sb.append(balance);
        sb.insert(sb.length() - 2, ".");
        return sb.toString();
    }

    // Scales the amount by 100 (to cents) and returns it as a string.
    public static String Amt2Str(BigDecimal amount) {
        // The result keeps the input's scale, so 1.23 gives "123.00", not "123".
        return String.valueOf(amount.multiply(new BigDecimal(100)));
    }
}
