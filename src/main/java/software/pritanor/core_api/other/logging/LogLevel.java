package software.pritanor.core_api.other.logging;

/**
 * Log level of a Core.
 */
public enum LogLevel {
    INFO,
    TRACE
}
