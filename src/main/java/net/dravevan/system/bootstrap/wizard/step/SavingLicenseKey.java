/*
 * Wizard step that saves the license key from wizard storage into the config file. On
 * ConfigFileException the step is marked failed, and a StepException with the original message and
 * error code stops the chain.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.business.file.ConfigFileException;
import net.dravevan.business.file.DravevanConfigFile;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavingLicenseKey extends AbstractWizardStep {

	private static final Logger log = LoggerFactory.getLogger(SavingLicenseKey.class);

	private final DravevanConfigFile dravevanConfigFile;

	@Override
	public String getStepNameI18Key() {
		return "Saving license key into config file";
	}

	@Override
	public void doRun() throws StepException {
		try {
			dravevanConfigFile.saveLicenseKey(this.getDataStorage().getLicenseKey());
		} catch (ConfigFileException e) {
			// This log line omits the exception's reason, which still travels inside the
			// StepException thrown below.
			log.warn("Failed to save license key into properties file");
			this.setStepFailed(e);
			throw new StepException(e.getMessage(), e, e.getErrorCode());
		}

		this.setStepSucceed();
	}

	public SavingLicenseKey(final DravevanConfigFile dravevanConfigFile) {
		this.dravevanConfigFile = dravevanConfigFile;
	}
}
