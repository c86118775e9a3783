/*
 * Wizard step that checks the configured encryption key against the database, then validates the
 * existing data. It stores the group returned by validation in the step context under
 * WizardConstants.GROUP. A DatabaseException is rethrown as a StepException with its own message
 * and error code. Any other exception marks the step failed with ErrorCode.DB_PROBLEM and is
 * wrapped unchanged. Both paths log the full exception.
 */
package net.dravevan.system.bootstrap.wizard.step;

import lombok.NonNull;

import net.dravevan.business.database.Database;
import net.dravevan.business.database.DatabaseException;
import net.dravevan.business.database.DefaultEntitiesValidator;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.wizard.WizardConstants;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidatingExistingData extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(ValidatingExistingData.class);

    @NonNull
    private final Database database;

    @NonNull
    private final DefaultEntitiesValidator entitiesValidator;

    @Override
    public String getStepNameI18Key() {
        return "Validating database encryption key and data integrity";
    }

    @Override
    public void doRun() throws StepException {
        try {
            log.info("Validating DB encryption key");
            // The key check runs first, so data validation is attempted only once the key has been
            // accepted.
            this.database.validateEncryptionKey(this.getDataStorage().getDatabaseConfig().getEncryptionKey());

            log.info("Validating existing data in DB");
            GroupEntity group = entitiesValidator.validateData();
            // Other steps read the group from here; it is put only when both checks pass.
            this.getContext().put(WizardConstants.GROUP, group);
        } catch (DatabaseException e) {
            log.error("Failed to validate data.", e);
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            log.error("Failed to validate database data with unexpected reason.", e);
            this.setStepFailed(ErrorCode.DB_PROBLEM);
            throw new StepException(e);
        }

        this.setStepSucceed();
    }

    public ValidatingExistingData(
            @NonNull final Database database,
            @NonNull final DefaultEntitiesValidator entitiesValidator
    ) {
        this.database = database;
        this.entitiesValidator = entitiesValidator;
    }
}
