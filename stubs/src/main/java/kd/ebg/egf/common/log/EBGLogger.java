// Stand-in for the gateway framework's logger over slf4j: the plain levels, plus a monitor channel
// (logger "ebg.monitor") and an index channel (logger "ebg.index") for lines that mark the start
// of a piece of business.
package kd.ebg.egf.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBGLogger extends BaseLog {
    private static final EBGLogger FACTORY = new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));
    private static final Logger MONITOR = LoggerFactory.getLogger("ebg.monitor");
    private static final Logger INDEX = LoggerFactory.getLogger("ebg.index");

    private EBGLogger(Logger logger) {
        super(logger);
    }

    public static EBGLogger getInstance() {
        return FACTORY;
    }

    public EBGLogger getLogger(Class<?> clazz) {
        return new EBGLogger(LoggerFactory.getLogger(clazz));
    }

    public void monitorInfo(String msg) {
        MONITOR.info("[{}] {}", logger.getName(), msg);
    }

    public void monitorError(String msg, Throwable t) {
        MONITOR.error("[" + logger.getName() + "] " + msg, t);
    }

    public void infoIndex(String format, Object... args) {
        INDEX.info(format, args);
    }

    /** A line marked with the step of an exchange it belongs to (e.g. 1 request, 2 response). */
    public void info(int step, String format, Object... args) {
        logger.info("[" + step + "] " + format, args);
    }
}
