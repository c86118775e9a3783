/*
 * Makes sure the configuration file is usable before later boot steps rely on it, by calling init
 * on DravevanConfigFile. A ConfigFileException is logged with the file path and marks the step
 * failed. It is then rethrown as a StepException with the same message, cause and error code.
 */
package net.dravevan.system.bootstrap.boot.step;

import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Class for checking config file accessibility, the file is created if it does not exist.</p>
 */
public class ConfigFileAccessibility extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(ConfigFileAccessibility.class);


    private final DravevanConfigFile dravevanConfigFile;

    public ConfigFileAccessibility(final DravevanConfigFile dravevanConfigFile) {
        this.dravevanConfigFile = dravevanConfigFile;
    }

    @Override
    public String getStepNameI18Key() {
        return "Checking config file accessibility";
    }

    @Override
    public void run() throws StepException {
        log.debug("Checking config file");

        try {
            dravevanConfigFile.init();

        } catch (ConfigFileException e) {
            log.error("Could not create config file '{}', check permissions or path availability", dravevanConfigFile.getPath());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }

    /**
     * Exposes the wrapped config file's path so callers can report which file this step checked.
     */
    public String getPath() {
        return dravevanConfigFile.getPath();
    }
}
