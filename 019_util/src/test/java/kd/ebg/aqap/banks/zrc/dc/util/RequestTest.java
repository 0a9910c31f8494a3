/*
 * Checks Request's conversions between cents and amount strings: processBalance adds two decimal
 * places, and Amt2Str multiplies by a hundred while keeping the input's scale.
 */
package kd.ebg.aqap.banks.zrc.dc.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class RequestTest {

    @Test
    public void centsBecomeAmountWithTwoDecimals() {
        assertEquals("0.05", Request.processBalance("5"));
        assertEquals("0.12", Request.processBalance("12"));
        assertEquals("123.45", Request.processBalance("12345"));
    }

    @Test
    public void amountBecomesCentsKeepingScale() {
        assertEquals("123.00", Request.Amt2Str(new BigDecimal("1.23")));
        // An input of scale zero stays at scale zero: 1 becomes "100", not "100.00".
        assertEquals("100", Request.Amt2Str(new BigDecimal("1")));
    }
}
