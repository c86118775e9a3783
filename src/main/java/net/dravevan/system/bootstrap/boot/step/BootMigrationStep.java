/*
 * Runs the version migration as one bootstrap step. It reads the license key from the shared step
 * context and wraps it in a MigrationContext marked as not being a wizard run, then hands that
 * context to MigrationProcessor. A MigrationException is logged, marks the step failed and is
 * rethrown unchanged; otherwise the step is marked succeeded.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.migration.MigrationContext;
import net.dravevan.system.bootstrap.boot.migration.MigrationException;
import net.dravevan.system.bootstrap.boot.migration.MigrationProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootMigrationStep extends AbstractStep {
    private static final Logger log = LoggerFactory.getLogger(BootMigrationStep.class);

    @NonNull
    private final MigrationProcessor migrationProcessor;

    @Builder
    BootMigrationStep(@NonNull final MigrationProcessor migrationProcessor) {
        this.migrationProcessor = migrationProcessor;
    }

    @Override
    public String getStepNameI18Key() {
        return "Migrating to current version";
    }

    @Override
    public void run() throws StepException {
        log.debug("Running migration job(s)");

        // Expects a license-key entry to be in the shared context before this step runs, and the
        // migration receives its toString value; a missing entry fails here before any migration
        // starts.
        String licKey = getContext().get("license-key").toString();

        var context = MigrationContext.builder()
                .licenseKey(licKey)
                .wizardRun(false)
                .build();

        try {
            migrationProcessor.processMigration(context);
        } catch (MigrationException ex) {
            log.error("Error occurred while migrating to newer version. Please contact support");

            setStepFailed(ex);
            throw ex;
        }

        log.debug("Migration job(s) completed");

        setStepSucceed();
    }

}
