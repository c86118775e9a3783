/*
 * A boot step that loads the database config from the config file. A malformed config marks the
 * step failed and throws StepException. A null config throws WizardRequiredException, which ends
 * the boot without marking the step either way. Otherwise the config is stored in the context
 * under "db-config" for the later database steps.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.file.MalformedDatabaseConfigException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.WizardRequiredException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class DatabaseConfigValidationBootStep extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseConfigValidationBootStep.class);

    private final DravevanConfigFile defaultDravevanConfigFile;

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

        // A null config means no database config was found. This path marks the step neither
        // failed nor succeeded before throwing.
        if (config == null) {
            log.info("Config file not found, bootstrap finished, Deploy Wizard is required. " +
                    "Please proceed to the GUI.");
            // finish boot process
            throw new WizardRequiredException();
        }

        // "db-config" must match the key the connection, update and encryption key steps read.
        // They cast the value to AbstractDatabaseConfig.
        getContext().put("db-config", config);
        setStepSucceed();
    }
}
