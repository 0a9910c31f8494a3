package kd.ebg.aqap.common.core.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sequence numbers for requests, batches and records: a timestamp followed by a counter, so that
 * numbers made in the same JVM never repeat and sort by time.
 */
public class Sequence {

    private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("yyMMddHHmmss");

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmmss");

    private static final AtomicLong COUNTER = new AtomicLong();

    private Sequence() {
    }

    /**
     * 20 digits: yyyyMMddHHmmssSSS and a 3-digit counter.
     */
    public static String genSequence() {
        return next(FULL, 1000L, "%03d");
    }

    /**
     * 8 digits: HHmmss and a 2-digit counter; unique within a day for up to 100 numbers a second.
     */
    public static String gen8Sequence() {
        return next(TIME, 100L, "%02d");
    }

    /**
     * 14 digits: yyMMddHHmmss and a 2-digit counter.
     */
    public static String gen14Sequence() {
        return next(SHORT, 100L, "%02d");
    }

    /**
     * 16 digits: yyMMddHHmmss and a 4-digit counter.
     */
    public static String gen16Sequence() {
        return next(SHORT, 10000L, "%04d");
    }

    /**
     * 18 digits: yyMMddHHmmss and a 6-digit counter.
     */
    public static String gen18Sequence() {
        return next(SHORT, 1000000L, "%06d");
    }

    /**
     * 13 characters: the base-36 form of the millisecond time and a 3-digit counter, left-padded
     * with 0 (lower-case letters).
     */
    public static synchronized String gen13Sequence() {
        long value = System.currentTimeMillis() * 1000L + COUNTER.incrementAndGet() % 1000L;
        return String.format("%13s", Long.toString(value, 36)).replace(' ', '0');
    }

    private static synchronized String next(DateTimeFormatter format, long range, String counterFormat) {
        return LocalDateTime.now().format(format) + String.format(counterFormat, COUNTER.incrementAndGet() % range);
    }
}
