/*
 * A boot step that checks the database encryption key from the "db-config" context value. If no
 * group exists yet, it throws WizardRequiredException and stops. Otherwise it passes the key to
 * CryptoAttributeConverter and asks the database to validate it. A DatabaseException marks the
 * step failed and is thrown as StepException with its error code.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.RequiredArgsConstructor;

import net.dravevan.data.database.Database;
import net.dravevan.data.database.DatabaseException;
import net.dravevan.data.database.config.AbstractDatabaseConfig;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.WizardRequiredException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.jpa.CryptoAttributeConverter;

@RequiredArgsConstructor
public class EncryptionKeyValidationBootStep extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(EncryptionKeyValidationBootStep.class);

    private final Database database;
    private final GroupRepository groupRepo;

    @Override
    public String getStepNameI18Key() {
        return "Checking database encryption key";
    }

    @Override
    public void run() throws StepException {
        // no group exists yet, so the deploy wizard is required
        if (groupRepo.count() == 0) {
            log.info("Group not found, wizard is required, bootstrap finished");
            // This is thrown before the step is marked either way and before "db-config" is read.
            throw new WizardRequiredException();
        }

        log.info("Validating database encryption key");

        AbstractDatabaseConfig databaseConfig = (AbstractDatabaseConfig) getContext().get("db-config");

        try {
            // The same key goes to the converter first and then to the database check. The
            // converter call is static, so it is not tied to this step instance.
            CryptoAttributeConverter.setEncryptionPassword(databaseConfig.getEncryptionKey());
            database.validateEncryptionKey(databaseConfig.getEncryptionKey());

        } catch (DatabaseException e) {
            log.error("Failed to validation database encryption key. Reason = '{}'", e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        // This is reached only when both calls returned without throwing.
        setStepSucceed();
    }
}
