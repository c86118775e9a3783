/*
 * A wizard step that sets CryptoAttributeConverter's encryption password from the database
 * config's encryption key, at most once per step instance, and always ends marked succeeded.
 */
package net.dravevan.system.bootstrap.wizard.step;

import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.jpa.CryptoAttributeConverter;

public class SettingEncryptionKeyWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(SettingEncryptionKeyWizardStep.class);

    /**
     * Kept per instance, so running the same step object again skips the static setter, while a
     * new instance would call it again.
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

        setStepSucceed();
    }
}
