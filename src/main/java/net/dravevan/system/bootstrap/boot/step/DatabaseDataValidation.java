/*
 * Asks DefaultEntitiesValidator to check the default data and hands the GroupEntity it returns to
 * later steps through the shared context. The step is marked succeeded only when validation
 * returns normally. Every failure marks the step failed and ends in a StepException with a null
 * error code, whichever kind of exception the validator raised.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.NonNull;

import net.dravevan.business.database.DatabaseException;
import net.dravevan.business.database.DefaultEntitiesValidator;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Class for validation of data in Dravevan database, this "step" will store {@link GroupEntity} into the shared
 * context map under the {@code group} key.</p>
 */
public class DatabaseDataValidation extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseDataValidation.class);

    @NonNull
    private final DefaultEntitiesValidator entitiesValidator;

    public DatabaseDataValidation(@NonNull final DefaultEntitiesValidator entitiesValidator) {
        this.entitiesValidator = entitiesValidator;
    }

    @Override
    public String getStepNameI18Key() {
        return "Validating database data";
    }

    @Override
    public void run() throws StepException {
        log.info("Validating database data integrity");

        GroupEntity group;
        try {
            group = entitiesValidator.validateData();
        } catch (DatabaseException e) {
            log.error("Failed to validate database data.", e);
            setStepFailed(e);
            // The DatabaseException itself goes to setStepFailed, while the StepException thrown
            // to the caller gets a null error code.
            throw new StepException(e.getMessage(), e, null);
        } catch (Exception e) {
            log.error("Failed to validate database data with unexpected reason.", e);
            setStepFailed(ErrorCode.DB_PROBLEM);
            throw new StepException(e.getMessage(), e, null);
        }

        this.getContext().put("group", group);

        setStepSucceed();
    }
}
