/*
 * Wizard step that passes the database encryption key from wizard storage to
 * CryptoAttributeConverter as its password, at most once per step instance.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.jpa.CryptoAttributeConverter;

public class SettingEncryptionKey extends AbstractWizardStep {

	private static final Logger log = LoggerFactory.getLogger(SettingEncryptionKey.class);
	/**
	 * Set after the first call, so a later run of this same instance skips the password update but
	 * still reports success.
	 */
	private boolean encKeySet;

	@Override
	public String getStepNameI18Key() {
		return "Configuring the data encryption service";
	}

	@Override
	void doRun() throws StepException {

		log.info("Configuring cryptor with database encryption key");

		if (!encKeySet) {
			CryptoAttributeConverter.setEncryptionPassword(getDataStorage().getDatabaseConfig().getEncryptionKey());
			encKeySet = true;
		} else {
			log.debug("Encryption password already configured, skipping...");
		}
		this.setStepSucceed();
	}
}
