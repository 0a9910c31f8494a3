// Stand-in for the host platform's id generator: unique, increasing long ids within the process.
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public final class ID {

    private static final AtomicLong LAST = new AtomicLong();

    private ID() {
    }

    /** Time-based (milliseconds times 1000) so ids keep increasing across restarts, and never repeat. */
    public static long genLongId() {
        long now = System.currentTimeMillis() * 1000L;
        return LAST.updateAndGet(prev -> Math.max(prev + 1, now));
    }

    /** A new id as text. */
    public static String genStringId() {
        return String.valueOf(genLongId());
    }
}
