/*
 * Wizard step that writes the database configuration from wizard storage into the config file. A
 * ConfigFileException is logged, marks the step failed, and is rethrown as a StepException with
 * the same message and error code. Otherwise the step is marked succeeded.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavingDatabaseConfig extends AbstractWizardStep {

	private static final Logger log = LoggerFactory.getLogger(SavingDatabaseConfig.class);
	private final DravevanConfigFile properties;

	@Override
	public String getStepNameI18Key() {
		return "Saving database configuration";
	}

	@Override
	public void doRun() throws StepException {
		log.info("Saving database configuration into properties file");

		try {
			properties.saveDatabaseConfig(this.getDataStorage().getDatabaseConfig());
		} catch (ConfigFileException e) {
			log.warn("Failed to save database configuration into properties file. Reason = {}", e.getMessage());
			this.setStepFailed(e);
			throw new StepException(e.getMessage(), e, e.getErrorCode());
		}

		this.setStepSucceed();
	}

	public SavingDatabaseConfig(final DravevanConfigFile properties) {
		this.properties = properties;
	}
}
