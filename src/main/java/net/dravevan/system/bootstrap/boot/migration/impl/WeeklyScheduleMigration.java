/*
 * Runs a one-time correction of schedule names, tracked by a MigrationApplied row keyed by
 * MigrationId.WEEKLY_SCHEDULE_NAME_MIGRATION. Unless the context is a wizard run, every stored
 * schedule whose name differs from the text its cron expression converts to is renamed to that
 * text. The row is then marked completed, so a wizard run also marks it done without touching
 * schedules.
 */
package net.dravevan.system.bootstrap.boot.migration.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.unsorted.ConversionException;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.ScheduleRepresentationConverter;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.update.migration.MigrationRepository;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.MigrationApplied;
import net.dravevan.data.schema.system.MigrationId;
import net.dravevan.system.bootstrap.boot.migration.Migration;
import net.dravevan.system.bootstrap.boot.migration.MigrationContext;
import net.dravevan.system.bootstrap.boot.migration.MigrationException;

@Builder
@Slf4j
public class WeeklyScheduleMigration implements Migration {

    @NonNull
    private final ScheduleRepository scheduleRepo;

    @NonNull
    private final MigrationRepository migrationRepo;

    @Override
    public void migrate(@NonNull MigrationContext context) throws MigrationException {

        MigrationApplied migrationApplied = this.getOrCreateMigrationApplied();

        if (!migrationApplied.isCompleted()) {
            if (!context.isWizardRun()) {
                log.debug("Migrating to '{}'", MigrationId.WEEKLY_SCHEDULE_NAME_MIGRATION);

                this.doMigration();
            }

            this.setMigrationComplete(migrationApplied);

        } else {
            log.debug("This migration is complete, skipping...");
        }
    }

    /**
     * Each name is compared with Objects.equals against the converter's text. For example, a
     * schedule named "Morning" whose cron converts to other text is renamed to that text and
     * collected, while one whose name already matches is left out.
     */
    private void doMigration() throws MigrationException {
        try {

            List<ScheduleEntity> updateRequiredSchedules = new ArrayList<>();
            for (ScheduleEntity schedule : this.scheduleRepo.findAll()) {

                String prettyString = ScheduleRepresentationConverter.getInstance().cronExpressionAsPrettyString(schedule.getCronExpression());
                if (!Objects.equals(schedule.getName(), prettyString)) {
                    log.warn("Fixing incorrect schedule name for cron expression '{}' from '{}' to '{}'", schedule.getCronExpression(), schedule.getName(), prettyString);
                    schedule.setName(prettyString);

                    updateRequiredSchedules.add(schedule);
                }
            }

            // This is reached only if every schedule converted, and saveAll runs even when the
            // list is empty.
            this.scheduleRepo.saveAll(updateRequiredSchedules);

        } catch (ConversionException e) {
            // A ConversionException from any one schedule ends the loop before saveAll, and is
            // rethrown with its own message, the code MIGRATION_FAILED and the original as cause.
            throw MigrationException.builder()
                    .cause(e)
                    .message(e.getMessage())
                    .errorCode(ErrorCode.MIGRATION_FAILED)
                    .build();
        }
    }

    private MigrationApplied getOrCreateMigrationApplied() {
        log.debug("Getting MigrationApplied with ID '{}'", MigrationId.WEEKLY_SCHEDULE_NAME_MIGRATION);
        // On first run this saves a row with completed=false, so there is always a row to mark
        // complete.
        return this.migrationRepo.findByMigrationId(MigrationId.WEEKLY_SCHEDULE_NAME_MIGRATION)
                .orElseGet(() -> {
                    log.debug("Not found in database, creating new one");
                    return this.migrationRepo.save(MigrationApplied.builder()
                            .migrationId(MigrationId.WEEKLY_SCHEDULE_NAME_MIGRATION)
                            .completed(false)
                            .build());
                });
    }

    /**
     * Persists completed=true so later migrate calls take the skip branch.
     */
    private void setMigrationComplete(MigrationApplied migration) {
        log.debug("Setting complete flag to true for this migration");
        migration.setCompleted(true);
        this.migrationRepo.save(migration);
    }
}
