/*
 * A boot step that runs the default entities validator and stores the group it returns in the
 * context under "group". A DatabaseException marks the step failed with that exception. Any other
 * exception marks it failed with DB_PROBLEM. Both are thrown as StepException with a null error
 * code.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.database.DatabaseException;
import net.dravevan.data.database.DefaultEntitiesValidator;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class DatabaseDataValidationBootStep extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(DatabaseDataValidationBootStep.class);

    @NonNull
    private final DefaultEntitiesValidator entitiesValidator;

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

            // The StepException gets a null error code here, although the failure is recorded by
            // setStepFailed(e).
            throw new StepException(e.getMessage(), e, null);
        } catch (Exception e) {
            log.error("Failed to validate database data with unexpected reason.", e);
            // No exception object is available to pass, so the step records the fixed DB_PROBLEM
            // code instead.
            setStepFailed(ErrorCode.DB_PROBLEM);

            throw new StepException(e.getMessage(), e, null);
        }

        // "group" is set only after validateData returned without throwing.
        getContext().put("group", group);
        setStepSucceed();
    }
}
