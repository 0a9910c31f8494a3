// Stand-in for the gateway framework's java.time utilities.
package kd.ebg.egf.common.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;

public final class LocalDateUtil {
    private static final String DEFAULT_PATTERN = "yyyyMMdd";

    private LocalDateUtil() {
    }

    public static LocalDate date2LocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDateTime date2LocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static Date localDate2Date(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date localDateTime2Date(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * The date as yyyyMMdd.
     */
    public static String formatDate(TemporalAccessor date) {
        return formatDate(date, DEFAULT_PATTERN);
    }

    public static String formatDate(TemporalAccessor date, String pattern) {
        return date == null ? null : DateTimeFormatter.ofPattern(pattern).format(date);
    }

    /**
     * The first day of a month given as yyyyMM.
     */
    public static LocalDate parserMonth(String month) {
        return YearMonth.parse(month, DateTimeFormatter.ofPattern("yyyyMM")).atDay(1);
    }
}
