// Stand-in for the gateway framework's base logger: plain levels over slf4j.
package kd.ebg.egf.common.log;

import org.slf4j.Logger;

public abstract class BaseLog {
    protected final Logger logger;

    protected BaseLog(Logger logger) {
        this.logger = logger;
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void warn(String msg) {
        logger.warn(msg);
    }

    public void warn(String format, Object... args) {
        logger.warn(format, args);
    }

    public void error(String msg) {
        logger.error(msg);
    }

    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }

    public void error(String format, Object... args) {
        logger.error(format, args);
    }
}
