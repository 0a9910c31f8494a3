package kd.ebg.aqap.business.balancereconciliation.utils;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

/**
 * Month strings of the reconciliation (yyyyMM).
 */
public class MonthUtil {

    /**
     * Digits only, year then month, so "202403" parses and "2024-03" does not.
     */
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");

    /**
     * First day of the month, e.g. "202403" gives 2024-03-01; a bad value throws.
     */
    public static LocalDate parserMonth(String month) {
        return YearMonth.parse(month, MONTH).atDay(1);
    }
}
