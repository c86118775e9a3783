/*
 * Wizard step that fills the database with default entities built from the wizard data storage. It
 * then puts the returned group into the step context under WizardConstants.GROUP, where
 * InternalInitialization reads it. A DatabaseException is logged, marks the step failed, and is
 * rethrown with its message and error code, and in that case no group is put.
 */
package net.dravevan.system.bootstrap.wizard.step;

import lombok.NonNull;

import net.dravevan.business.database.DatabaseException;
import net.dravevan.business.database.DefaultEntitiesInitializer;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.wizard.WizardConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopulatingDefaultData extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(PopulatingDefaultData.class);

    @NonNull
    private final DefaultEntitiesInitializer defaultEntitiesInitializer;

    @Override
    public String getStepNameI18Key() {
        return "Populating the database with initial data";
    }

    @Override
    public void doRun() throws StepException {
        log.info("No data found. Populating database with default data");
        try {
            GroupEntity group = defaultEntitiesInitializer.initialize(this.getDataStorage());
            // The group is put only after initialize returns, so a failed initialization leaves no
            // entry from this step.
            this.getContext().put(WizardConstants.GROUP, group);
        } catch (DatabaseException e) {
            log.warn("Failed to populate default data. Reason = {}", e.getMessage());
            this.setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        this.setStepSucceed();
    }

    public PopulatingDefaultData(
            @NonNull final DefaultEntitiesInitializer defaultEntitiesInitializer) {
        this.defaultEntitiesInitializer = defaultEntitiesInitializer;
    }
}
