/*
 * Loads the database settings from the configuration file and publishes them to the shared step
 * context under db-config, where DatabaseConnectionCheck and DatabaseUpdate read them. A malformed
 * config marks the step failed and becomes a StepException with its error code. A missing config
 * ends the boot with WizardRequiredException instead.
 */
package net.dravevan.system.bootstrap.boot.step;

import net.dravevan.business.file.MalformedDatabaseConfigException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.database.AbstractDatabaseConfig;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.WizardRequiredException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Class for checking content of Dravevan configuration file.</p>
 *
 */
public class DatabaseConfigValidation extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseConfigValidation.class);


    private final DravevanConfigFile defaultDravevanConfigFile;

    public DatabaseConfigValidation(final DravevanConfigFile defaultDravevanConfigFile) {
        this.defaultDravevanConfigFile = defaultDravevanConfigFile;
    }

    @Override
    public String getStepNameI18Key() {
        return "Loading config file";
    }

    @Override
    public void run() throws StepException {
        log.debug("Validating config file");

        AbstractDatabaseConfig config;
        try {
            config = defaultDravevanConfigFile.getDatabaseConfig();
        } catch (MalformedDatabaseConfigException e) {
            log.error("Config file validation failed. Reason = '{}'", e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        // A null config means there is nothing to connect to yet; this path throws without calling
        // setStepFailed or setStepSucceed, unlike the malformed case.
        if (config == null) {
            log.info("Config file not found, bootstrap finished, Deploy Wizard is required. Please proceed to the GUI.");
            throw new WizardRequiredException();
        }

        // Stored only after both checks pass, so later steps never find a null config placed here
        // by this step.
        getContext().put("db-config", config);

        setStepSucceed();
    }
}
