/*
 * Startup step that checks whether the database can be opened with the configured encryption key.
 * If no group record exists yet, it stops boot with WizardRequiredException so the setup wizard
 * runs instead, and the key is never checked. Otherwise it reads the database configuration that
 * an earlier step put into the shared step context under "db-config". It then installs that key on
 * the JPA CryptoAttributeConverter and asks Database to validate it.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.database.AbstractDatabaseConfig;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.WizardRequiredException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.jpa.CryptoAttributeConverter;

/**
 * Validates if the key is valid to encrypt and decrypt the data stored in the database
 *
 * @see AbstractDatabaseConfig
 * @see Database
 */
@RequiredArgsConstructor
public class EncryptionKeyValidation extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(EncryptionKeyValidation.class);

    private final Database database;

    private final GroupRepository groupRepo;

    @Override
    public String getStepNameI18Key() {
        return "Checking database encryption key";
    }

    @Override
    public void run() throws StepException {
        // A count of zero means no group has been created yet, so there is nothing to decrypt.
        if (groupRepo.count() == 0) {
            log.info("Group not found, wizard is required, bootstrap finished");
            throw new WizardRequiredException();
        }

        log.info("Validating database encryption key");
        final AbstractDatabaseConfig databaseConfig = (AbstractDatabaseConfig) getContext().get("db-config");

        try {
            // The password is set on the converter globally and before validation, and nothing
            // resets it, so it stays set even when validation fails.
            CryptoAttributeConverter.setEncryptionPassword(databaseConfig.getEncryptionKey());
            this.database.validateEncryptionKey(databaseConfig.getEncryptionKey());
        } catch (DatabaseException e) {
            log.error("Failed to validation database encryption key. Reason = '{}'", e.getMessage());
            setStepFailed(e);
            // The StepException keeps the database message, the cause and its error code, so
            // callers see the same failure reason.
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }
}
