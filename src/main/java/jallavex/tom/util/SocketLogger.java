/*
 * Static logging helpers that forward format strings and arguments to the slf4j logger named
 * "de.evrevo.socket". Each call looks that logger up by name, so all socket output shares one
 * category for configuration.
 */
package jallavex.tom.util;

import org.slf4j.LoggerFactory;

public class SocketLogger {
    public static void debug(String format, Object... arguments) {
        LoggerFactory.getLogger("de.evrevo.socket").debug(format, arguments);
    }

    public static void info(String format, Object... arguments) {
        LoggerFactory.getLogger("de.evrevo.socket").info(format, arguments);
    }

    public static void warn(String format, Object... arguments) {
        LoggerFactory.getLogger("de.evrevo.socket").warn(format, arguments);
    }

    public static void error(String format, Object... arguments) {
        LoggerFactory.getLogger("de.evrevo.socket").error(format, arguments);
    }
}
