/*
 * Startup step that does not test the directory itself; it reads the HAS_ACCESS flag that the
 * logging system already set. If the flag is true, the step succeeds. Otherwise it fails with
 * LOGGING_PATH_ACCESSIBILITY, logs the configured path, and throws a StepException.
 */
package net.dravevan.system.bootstrap.boot.step;

import java.io.IOException;

import lombok.RequiredArgsConstructor;

import net.dravevan.logging.ConfigurableLogbackLoggingSystem;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Checks that the logging directory is accessible by the instance
 */
@RequiredArgsConstructor
public class LoggingPathAccessibility extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(LoggingPathAccessibility.class);

    private final ApplicationContext appContext;

    @Override
    public String getStepNameI18Key() {
        return "Checking logging directory accessibility";
    }

    @Override
    public void run() throws StepException {
        log.info("Checking logging subsystem");
        if (ConfigurableLogbackLoggingSystem.HAS_ACCESS) {
            setStepSucceed();
            return;
        }

        setStepFailed(ErrorCode.LOGGING_PATH_ACCESSIBILITY);

        String msg = "Cannot create logging directory";
        log.error("{} '{}'", msg, getLoggingPath());
        // A new IOException with the same message is used as the cause, because no real I/O
        // exception is available here.
        throw new StepException(msg, new IOException(msg), ErrorCode.LOGGING_PATH_ACCESSIBILITY);
    }

    /**
     * Returns the Spring "logging.file.path" property, or null when it is not set. Null is then
     * logged as is.
     */
    public String getLoggingPath() {
        return this.appContext.getEnvironment()
                .getProperty("logging.file.path");
    }
}
