/*
 * Formats a LocalDateTime as the fourteen-digit yyyyMMddHHmmss text; the single immutable
 * formatter is shared by all calls.
 */
package kd.ebg.aqap.banks.gdnxs.dc.services.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtils {

    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * The message head's timestamp form, yyyyMMddHHmmss.
     */
    public static String getFormatDate(LocalDateTime dateTime) {
        return dateTime.format(TIMESTAMP);
    }
}
