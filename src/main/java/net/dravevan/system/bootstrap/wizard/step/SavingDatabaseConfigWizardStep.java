/*
 * A wizard step that writes the database config from the wizard's data storage to the config file.
 * A ConfigFileException is logged, recorded as the step's failure and rethrown as a StepException
 * with its message and error code. Otherwise the step is marked succeeded.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavingDatabaseConfigWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(SavingDatabaseConfigWizardStep.class);

    /**
     * The config file the database settings are saved into.
     */
    private final DravevanConfigFile properties;

    public SavingDatabaseConfigWizardStep(final DravevanConfigFile properties) {
        super();
        this.properties = properties;
    }

    @Override
    public String getStepNameI18Key() {
        return "Saving database configuration";
    }

    @Override
    public void doRun() throws StepException {
        log.info("Saving database configuration into properties file");

        try {
            properties.saveDatabaseConfig(getDataStorage().getDatabaseConfig());

        } catch (ConfigFileException e) {
            log.warn("Failed to save database configuration into properties file. Reason = {}", e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }
}
