// Stand-in for the gateway framework's java.util.Date utilities.
package kd.ebg.egf.common.utils.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public final class DateUtil {
    private DateUtil() {
    }

    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(Date date) {
        return formatDate(date, "HH:mm:ss");
    }

    public static Date string2Date(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("日期%1$s不符合格式%2$s。", "DateUtil_0", "ebg-egf-common", new Object[0]), text, pattern), e);
        }
    }

    public static Date preDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, -days);
    }

    public static Date getNextDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date preMonth(Date date, int months) {
        return add(date, Calendar.MONTH, -months);
    }

    public static Date preYear(Date date, int years) {
        return add(date, Calendar.YEAR, -years);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static boolean isBefore(Date date, Date other) {
        return date.before(other);
    }

    /**
     * Whole calendar days from the first date to the second (negative when the second is earlier).
     */
    public static long getDayDiff(Date from, Date to) {
        return ChronoUnit.DAYS.between(toLocalDate(from), toLocalDate(to));
    }

    public static boolean isSameDay(LocalDate date, LocalDate other) {
        return date != null && date.isEqual(other);
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
