// Stand-in for the gateway framework's sequence numbers: the time followed by a counter that
// starts at a random point in each JVM.
package kd.ebg.egf.common.framework.frame;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

public final class Sequence {

    private static final AtomicLong COUNTER = new AtomicLong(ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE));

    private Sequence() {
    }

    /** 20 digits: yyyyMMddHHmmssSSS and a 3-digit counter. */
    public static String genSequence() {
        return next("yyyyMMddHHmmssSSS", 3);
    }

    /** 8 digits: HHmmss and a 2-digit counter. */
    public static String gen8Sequence() {
        return next("HHmmss", 2);
    }

    /** 14 digits: yyMMddHHmmss and a 2-digit counter. */
    public static String gen14Sequence() {
        return next("yyMMddHHmmss", 2);
    }

    /** 16 digits: yyMMddHHmmss and a 4-digit counter. */
    public static String gen16Sequence() {
        return next("yyMMddHHmmss", 4);
    }

    /** 18 digits: yyMMddHHmmss and a 6-digit counter. */
    public static String gen18Sequence() {
        return next("yyMMddHHmmss", 6);
    }

    private static String next(String time, int counterDigits) {
        long range = (long) Math.pow(10, counterDigits);
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(time))
                + String.format("%0" + counterDigits + "d", COUNTER.incrementAndGet() % range);
    }
}
