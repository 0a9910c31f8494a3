package kd.ebg.aqap.banks.bjrcb.cmp.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * Conversions between java.util.Date and java.time in the system time zone.
 */
public class DateUtil {

    /**
     * The start of the day.
     */
    public static Date LocalDateToDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Uses the server's current zone, so a Date made under another zone yields a shifted local
     * time.
     */
    public static LocalDateTime dateTolocalDateTime(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }
}
