package net.dravevan.logging;

import java.io.File;
import java.nio.file.Path;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import org.slf4j.LoggerFactory;
import org.springframework.boot.logging.LogFile;
import org.springframework.boot.logging.LoggingInitializationContext;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.boot.logging.LoggingSystemFactory;
import org.springframework.boot.logging.logback.LogbackLoggingSystem;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.util.ClassUtils;

/**
 * The logback logging system with the levels of single loggers settable at run time and the log
 * file known, so it can be handed out. Spring Boot picks it through {@link Factory}.
 */
public class ConfigurableLogbackLoggingSystem extends LogbackLoggingSystem {

    /**
     * False when the directory of the log file could not be created.
     */
    public static volatile boolean HAS_ACCESS = true;

    private volatile Path logFile;

    public ConfigurableLogbackLoggingSystem(ClassLoader classLoader) {
        super(classLoader);
    }

    @Override
    protected void loadDefaults(LoggingInitializationContext initializationContext, LogFile logFile) {
        if (logFile != null) {
            final File file = new File(logFile.toString());
            final File directory = file.getAbsoluteFile().getParentFile();
            HAS_ACCESS = directory == null || directory.isDirectory() || directory.mkdirs();
            this.logFile = file.toPath();
        }
        super.loadDefaults(initializationContext, logFile);
    }

    public Level getLoggerLevel(String loggerName) {
        return context().getLogger(loggerName).getEffectiveLevel();
    }

    public void setLoggerLevel(String loggerName, Level level) {
        context().getLogger(loggerName).setLevel(level);
    }

    /**
     * @return the file the log is written to, null when it goes to the console only
     */
    public Path getLogFile() {
        return logFile;
    }

    private static LoggerContext context() {
        return (LoggerContext) LoggerFactory.getILoggerFactory();
    }

    /**
     * Chosen before Spring Boot's own logback system.
     */
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public static class Factory implements LoggingSystemFactory {

        private static final boolean PRESENT = ClassUtils.isPresent("ch.qos.logback.classic.LoggerContext",
                Factory.class.getClassLoader());

        @Override
        public LoggingSystem getLoggingSystem(ClassLoader classLoader) {
            return PRESENT ? new ConfigurableLogbackLoggingSystem(classLoader) : null;
        }
    }
}
