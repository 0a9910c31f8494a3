package kd.ebg.aqap.common.core.utils;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sequence numbers for requests, batches and records: the time followed by a counter. The counter
 * starts at a random point in each JVM, so that two runs within the same second (or millisecond)
 * take other numbers; within one JVM a number repeats only once the counter has wrapped within one
 * such time unit.
 */
public class Sequence {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyMMdd");
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("yyMMddHHmmss");

    /**
     * A random start in [0, Integer.MAX_VALUE); the counter is shared by every generator below.
     */
    private static final AtomicLong COUNTER = new AtomicLong(new SecureRandom().nextInt(Integer.MAX_VALUE));

    private Sequence() {
    }

    /**
     * 13 characters: the base-36 form (digits and lower-case letters) of the millisecond time
     * times 10^6 plus a 6-digit counter, left-padded with 0.
     */
    public static String genSequence() {
        // Example: time 1700000000000 ms and counter remainder 42 give 1700000000000000042, which
        // fits a long; the product passes Long.MAX_VALUE only past 9.2 * 10^12 ms.
        long value = System.currentTimeMillis() * 1000000L + COUNTER.incrementAndGet() % 1000000L;
        // %s pads only with spaces, hence the replace; a value like the one above has 12 base-36
        // digits and gets one leading 0.
        return String.format("%13s", Long.toString(value, 36)).replace(' ', '0');
    }

    /**
     * 8 digits: the second of the day (5 digits) and a 3-digit counter; unique within a day.
     */
    public static String gen8Sequence() {
        // The second of the day is at most 86399, so five digits always fit.
        return secondOfDay(LocalDateTime.now()) + counter(1000L, "%03d");
    }

    /**
     * 14 digits: yyMMdd, the second of the day (5 digits) and a 3-digit counter.
     */
    public static String gen14Sequence() {
        LocalDateTime now = LocalDateTime.now();
        // 6 + 5 + 3 = 14 digits.
        return now.format(DAY) + secondOfDay(now) + counter(1000L, "%03d");
    }

    /**
     * 16 digits: yyMMddHHmmss and a 4-digit counter.
     */
    public static String gen16Sequence() {
        return LocalDateTime.now().format(SHORT) + counter(10000L, "%04d");
    }

    /**
     * 18 digits: yyMMddHHmmss and a 6-digit counter.
     */
    public static String gen18Sequence() {
        return LocalDateTime.now().format(SHORT) + counter(1000000L, "%06d");
    }

    private static String secondOfDay(LocalDateTime now) {
        return String.format("%05d", now.toLocalTime().toSecondOfDay());
    }

    private static String counter(long range, String format) {
        // While the counter is positive the remainder stays in [0, range), so the format width is
        // never exceeded.
        return String.format(format, COUNTER.incrementAndGet() % range);
    }
}
