/*
 * Stand-in for the platform's logging: a thin face over slf4j with the calls this module makes.
 */
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void warn(String msg) {
        logger.warn(msg);
    }

    public void warn(String msg, Throwable t) {
        logger.warn(msg, t);
    }

    public void error(String msg) {
        logger.error(msg);
    }

    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }

    public void error(Throwable t) {
        logger.error(String.valueOf(t.getMessage()), t);
    }

    /** {} placeholders; a trailing Throwable is logged with its trace. */
    public void error(String format, Object... args) {
        logger.error(format, args);
    }
}
