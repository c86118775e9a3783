/*
 * Boot step that runs version migrations through the migration processor. It passes the license
 * key that an earlier step left in the shared context and flags the run as not coming from a
 * wizard.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.migration.MigrationContext;
import net.dravevan.system.bootstrap.boot.migration.MigrationException;
import net.dravevan.system.bootstrap.boot.migration.MigrationProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class MigrationStepBootStep extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(MigrationStepBootStep.class);

    @NonNull
    private final MigrationProcessor migrationProcessor;

    @Override
    public String getStepNameI18Key() {
        return "Migrating to current version";
    }

    @Override
    public void run() throws StepException {
        log.debug("Running migration job(s)");

        // Requires the "license-key" entry, put by the license validation step, to be present; a
        // missing entry makes toString throw NullPointerException.
        String licKey = getContext()
                .get("license-key").toString();

        MigrationContext context = MigrationContext.builder()
                .licenseKey(licKey)
                .wizardRun(false)
                .build();

        try {
            migrationProcessor.processMigration(context);
        } catch (MigrationException ex) {
            log.error("Error occurred while migrating to newer version. Please contact support");

            setStepFailed(ex);

            // The same exception is rethrown after the step is marked failed, so setStepSucceed is
            // never reached.
            throw ex;
        }

        log.debug("Migration job(s) completed");

        setStepSucceed();
    }
}
