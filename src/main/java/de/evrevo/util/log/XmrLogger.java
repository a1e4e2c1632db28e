/*
 * Wraps an SLF4J logger: each level method passes its format and arguments straight through, so
 * SLF4J's {} placeholders apply. Instances come from getLogger, named by class, or from
 * AspectLogger, which appends a node name.
 */
package de.evrevo.util.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging of the simulation, handed on to an SLF4J logger.
 */
public class XmrLogger {

    protected final Logger logger;

    protected XmrLogger(Logger logger) {
        this.logger = logger;
    }

    public static XmrLogger getLogger(Class<?> type) {
        return new XmrLogger(LoggerFactory.getLogger(type));
    }

    /**
     * Lets a caller check before building debug arguments.
     */
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void debug(String format, Object... arguments) {
        logger.debug(format, arguments);
    }

    public void info(String format, Object... arguments) {
        logger.info(format, arguments);
    }

    public void warn(String format, Object... arguments) {
        logger.warn(format, arguments);
    }

    public void error(String format, Object... arguments) {
        logger.error(format, arguments);
    }

}
