/*
 * A wizard step that first checks the database encryption key from the wizard's data storage. It
 * then validates the existing data and stores the returned GroupEntity in the shared context under
 * "group". A DatabaseException keeps its own error code in the rethrown StepException, while any
 * other Exception is mapped to ErrorCode.DB_PROBLEM.
 */
package net.dravevan.system.bootstrap.wizard.step;

import lombok.NonNull;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.database.Database;
import net.dravevan.data.database.DatabaseException;
import net.dravevan.data.database.DefaultEntitiesValidator;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidatingExistingDataWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(ValidatingExistingDataWizardStep.class);

    @NonNull
    private final Database database;

    @NonNull
    private final DefaultEntitiesValidator entitiesValidator;

    public ValidatingExistingDataWizardStep(@NonNull final Database database,
                                            @NonNull final DefaultEntitiesValidator entitiesValidator) {

        super();
        this.database = database;
        this.entitiesValidator = entitiesValidator;
    }

    @Override
    public String getStepNameI18Key() {
        return "Validating database encryption key and data integrity";
    }

    @Override
    public void doRun() throws StepException {
        try {
            log.info("Validating DB encryption key");
            // Runs before validateData, so a rejected key stops the step before data validation is
            // called.
            database.validateEncryptionKey(getDataStorage().getDatabaseConfig().getEncryptionKey());

            log.info("Validating existing data in DB");
            GroupEntity group = entitiesValidator.validateData();
            getContext().put("group", group);
        } catch (DatabaseException e) {
            log.error("Failed to validate data.", e);
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            log.error("Failed to validate database data with unexpected reason.", e);
            setStepFailed(ErrorCode.DB_PROBLEM);
            throw new StepException(e.getMessage(), e, ErrorCode.DB_PROBLEM);
        }

        setStepSucceed();
    }

}
