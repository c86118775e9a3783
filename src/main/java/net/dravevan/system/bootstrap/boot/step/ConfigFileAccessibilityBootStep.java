/*
 * A boot step that calls init on the config file and marks itself succeeded if that works. A
 * ConfigFileException is logged with the file path, marks the step failed, and is thrown again as
 * StepException with the same error code. The step also exposes the path of the file it works on.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class ConfigFileAccessibilityBootStep extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(ConfigFileAccessibilityBootStep.class);

    private final DravevanConfigFile dravevanConfigFile;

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
            // The exception itself is not logged here; only its path is.
            log.error("Could not create config file '{}', check permissions or path availability", dravevanConfigFile.getPath());
            setStepFailed(e);

            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        // This is reached only when init did not throw.
        setStepSucceed();
    }

    /**
     * Returns the path to the config file.
     *
     * @return path to config file the step operates with
     */
    public String getPath() {
        return dravevanConfigFile.getPath();
    }
}
