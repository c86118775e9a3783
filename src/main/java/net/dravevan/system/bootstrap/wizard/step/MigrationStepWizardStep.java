/*
 * A wizard step that runs the version migration. It builds a MigrationContext holding the license
 * key from the shared context and flags it as a wizard run. An earlier step, such as license
 * validation, must have stored the key under "license-key". A MigrationException is recorded as
 * the step's failure and rethrown unchanged.
 */
package net.dravevan.system.bootstrap.wizard.step;

import lombok.NonNull;

import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.migration.MigrationContext;
import net.dravevan.system.bootstrap.boot.migration.MigrationException;
import net.dravevan.system.bootstrap.boot.migration.MigrationProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationStepWizardStep extends AbstractWizardStep {

    private static final Logger log = LoggerFactory.getLogger(MigrationStepWizardStep.class);

    @NonNull
    private final MigrationProcessor migrationProcessor;

    public MigrationStepWizardStep(@NonNull final
                                   MigrationProcessor migrationProcessor) {
        super();
        this.migrationProcessor = migrationProcessor;
    }

    @Override
    public String getStepNameI18Key() {
        return "Migrating to current version";
    }

    @Override
    void doRun() throws StepException {
        log.info("Running version migration");

        // If the lookup returns null, this toString throws a NullPointerException before any
        // migration runs.
        Object licKey = getContext().get("license-key").toString();

        MigrationContext context = MigrationContext.builder()
                .licenseKey(licKey.toString())
                .wizardRun(true)
                .build();

        try {
            this.migrationProcessor.processMigration(context);
        } catch (MigrationException ex) {
            log.error("Error occurred while migrating to newer version. Please contact support");
            setStepFailed(ex);
            throw ex;
        }

        log.info("Version migration completed");

        setStepSucceed();
    }
}
