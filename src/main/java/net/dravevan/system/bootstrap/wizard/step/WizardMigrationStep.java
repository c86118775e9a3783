/*
 * Wizard step that runs the version migration: it reads the license key from the shared step
 * context and builds a migration context flagged as a wizard run. It hands that context to the
 * injected processor. A MigrationException marks the step failed and is rethrown; a normal return
 * marks it succeeded.
 */
package net.dravevan.system.bootstrap.wizard.step;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.migration.MigrationContext;
import net.dravevan.system.bootstrap.boot.migration.MigrationException;
import net.dravevan.system.bootstrap.boot.migration.MigrationProcessor;

@Slf4j
@Builder
/**
 * Database migration step
 *
 */
public class WizardMigrationStep extends AbstractWizardStep {

    @NonNull
    private final MigrationProcessor migrationProcessor;

    @Override
    public String getStepNameI18Key() {
        return "Migrating to current version";
    }

    @Override
    void doRun() throws StepException {
        log.info("Running version migration");

        final Object licKey = this.getContext().get("license-key").toString();

        final MigrationContext context = MigrationContext.builder()
                .licenseKey(licKey.toString())
                .wizardRun(true)
                .build();

        try {
            migrationProcessor.processMigration(context);
        } catch (MigrationException ex) {
            log.error("Error occurred while migrating to newer version. Please contact support");
            // The failure is recorded on the step before rethrowing, so the step state holds the
            // cause even though the exception still propagates to the caller.
            this.setStepFailed(ex);
            throw ex;
        }

        log.info("Version migration completed");
        // Reached only when processMigration returns without throwing.
        this.setStepSucceed();
    }
}
