package net.dravevan.core.util;

import ch.qos.logback.classic.Level;

import software.pritanor.core_api.other.logging.LogLevel;

/**
 * Between the Core log levels and those of logback.
 */
public final class LogLevelMapper {

    private LogLevelMapper() {
    }

    /**
     * TRACE and DEBUG read as TRACE, everything else as INFO.
     */
    public static LogLevel getLogLevel(Level level) {
        return level != null && level.toInt() <= Level.DEBUG_INT ? LogLevel.TRACE : LogLevel.INFO;
    }

    public static Level getNativeLevel(LogLevel logLevel) {
        return logLevel == LogLevel.TRACE ? Level.TRACE : Level.INFO;
    }
}
