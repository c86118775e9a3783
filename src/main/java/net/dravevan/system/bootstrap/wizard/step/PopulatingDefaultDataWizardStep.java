/*
 * A wizard step that fills the database with initial entities built from the wizard's data
 * storage: system account, device credentials, schedules, connector configs and license key. The
 * initializer returns a GroupEntity, which is stored in the shared context under "group", where
 * the internal initialization step reads it. A DatabaseException marks the step failed and is
 * rethrown as a StepException with the same message and error code.
 */
package net.dravevan.system.bootstrap.wizard.step;

import lombok.NonNull;

import net.dravevan.data.database.DatabaseException;
import net.dravevan.data.database.EntitiesInitializer;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.ui.view.wizard.support.WizardDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopulatingDefaultDataWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(PopulatingDefaultDataWizardStep.class);

    @NonNull
    private final EntitiesInitializer defaultEntitiesInitializer;

    public PopulatingDefaultDataWizardStep(@NonNull final EntitiesInitializer defaultEntitiesInitializer) {
        super();
        this.defaultEntitiesInitializer = defaultEntitiesInitializer;
    }

    @Override
    public String getStepNameI18Key() {
        return "Populating the database with initial data";
    }

    @Override
    public void doRun() throws StepException {
        log.info("No data found. Populating database with default data");

        try {
            WizardDataStorage dataStorage = getDataStorage();

            GroupEntity group =
                    defaultEntitiesInitializer.initialize(
                            dataStorage.getSystemAccount(),
                            dataStorage.getDeviceCredentials(),
                            dataStorage.getSchedules(),
                            dataStorage.getConnectorConfigsForEntityInit(),
                            dataStorage.getLicenseKey());

            // Stored only when initialize returned without throwing, so a failed run leaves the
            // context's "group" entry untouched.
            getContext().put("group", group);

        } catch (DatabaseException e) {
            log.warn("Failed to populate default data. Reason = {}", e.getMessage());
            setStepFailed(e);
            throw new StepException(e.getMessage(), e, e.getErrorCode());
        }

        setStepSucceed();
    }
}
