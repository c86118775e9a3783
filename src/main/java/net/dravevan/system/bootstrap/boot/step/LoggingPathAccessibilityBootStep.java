/*
 * Boot step that passes or fails based on a static access flag of the logging system, and on
 * failure logs the configured logging directory and throws.
 */
package net.dravevan.system.bootstrap.boot.step;

import java.io.IOException;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.logging.ConfigurableLogbackLoggingSystem;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Check if logging path is writable
 */
public class LoggingPathAccessibilityBootStep extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(LoggingPathAccessibilityBootStep.class);

    private final ApplicationContext appContext;

    public LoggingPathAccessibilityBootStep(final ApplicationContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public String getStepNameI18Key() {
        return "Checking logging directory accessibility";
    }

    @Override
    public void run() throws StepException {
        log.info("Checking logging subsystem");

        // The step does no file check itself; it relies on whatever value the flag holds when run
        // is called.
        if (ConfigurableLogbackLoggingSystem.HAS_ACCESS) {
            setStepSucceed();
            return;
        }

        setStepFailed(ErrorCode.LOGGING_PATH_ACCESSIBILITY);

        String msg = "Cannot create logging directory";

        log.error("{} '{}'", msg, getLoggingPath());

        // The IOException is built here only to carry the message as a cause; no I/O is attempted.
        throw new StepException(msg, new IOException(msg), ErrorCode.LOGGING_PATH_ACCESSIBILITY);
    }

    public String getLoggingPath() {
        // Reads the Spring property logging.file.path from the environment, which returns null
        // when it is not set.
        return appContext.getEnvironment()
                .getProperty("logging.file.path");
    }
}
