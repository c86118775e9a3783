/*
 * One-time migration that gives every sync rule with no target zone the default zone. It keeps a
 * MigrationApplied record keyed by its MigrationId: it fetches or creates that record, does the
 * work only if the record is not completed, then marks it completed and saves it. On a wizard run
 * the rules are left untouched but the record is still marked complete, so later boots skip this
 * migration as well.
 */
package net.dravevan.system.bootstrap.boot.migration.impl;

import java.util.Collection;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.repository.job.sync.preset.SyncPresetRepository;
import net.dravevan.data.repository.system.update.migration.MigrationRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.job.sync.preset.SyncPreset;
import net.dravevan.data.schema.system.MigrationApplied;
import net.dravevan.data.schema.system.MigrationId;
import net.dravevan.data.schema.zone.ZoneEntity;
import net.dravevan.system.bootstrap.boot.migration.Migration;
import net.dravevan.system.bootstrap.boot.migration.MigrationContext;
import net.dravevan.system.bootstrap.boot.migration.MigrationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Migrates all sync rules to default zone if they are not associated with a zone.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class SyncRulesToDefaultZoneMigration implements Migration {

    private static final Logger log = LoggerFactory.getLogger(SyncRulesToDefaultZoneMigration.class);

    @NonNull
    private final ZoneRepository zoneRepo;

    @NonNull
    private final SyncPresetRepository syncPresetRepo;

    @NonNull
    private final MigrationRepository migrationRepo;

    /**
     * Assigns sync rules to the default zone, filtering out rules that are already associated with a zone.
     * On a wizard run, the migration is only marked as complete.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void migrate(MigrationContext context) throws MigrationException {
        // On the very first boot this saves a new record with completed=false before any rule is
        // touched.
        MigrationApplied migrationApplied = getOrCreateMigrationApplied();

        if (!migrationApplied.isCompleted()) {
            // A wizard run skips the rule changes yet still falls through to the completion step
            // below.
            if (!context.isWizardRun()) {
                log.debug("Migrating to '{}'", MigrationId.SYNC_RULES_TO_DEFAULT_ZONE_MIGRATION);
                doMigration();
            }
            // Marking complete inside the same transactional method means that, when it runs
            // through a transactional proxy, any exception rolls back the rule changes and the
            // flag together.
            setMigrationComplete(migrationApplied);
        } else {
            log.debug("This migration is complete, skipping...");
        }
    }

    private void doMigration() {
        // The default zone is read once and shared by every rule that gets changed.
        ZoneEntity defaultZone = this.zoneRepo.findDefaultZone();
        this.syncPresetRepo.findAll()
                .stream()
                .map(SyncPreset::getSyncRules)
                .flatMap(Collection::stream)
                .filter(syncRule -> {
                    // Only rules with no target zone change. For example, a preset with rule A (no
                    // zone) and rule B (zone Z) ends with A on the default zone and B still on Z.
                    return syncRule.getToZone() == null;
                })
                .forEach(syncRule -> {
                    // The rule is changed in place and is not saved explicitly here.
                    syncRule.setToZone(defaultZone);
                });
    }

    private MigrationApplied getOrCreateMigrationApplied() {
        log.debug("Getting MigrationApplied with ID '{}'", MigrationId.SYNC_RULES_TO_DEFAULT_ZONE_MIGRATION);

        return this.migrationRepo.findByMigrationId(MigrationId.SYNC_RULES_TO_DEFAULT_ZONE_MIGRATION)
                .orElseGet(() -> {
                    log.debug("Not found in database, creating new one");

                    // The new record starts incomplete, so migrate() still applies the work on
                    // this same run.
                    return this.migrationRepo.save(MigrationApplied.builder()
                            .migrationId(MigrationId.SYNC_RULES_TO_DEFAULT_ZONE_MIGRATION)
                            .completed(false)
                            .build()
                    );
                });
    }

    /**
     * Sets the flag on the record loaded or created earlier and saves that same record instead of
     * creating a new one.
     */
    private void setMigrationComplete(MigrationApplied migration) {
        log.debug("Setting complete flag to true for this migration");
        migration.setCompleted(true);
        this.migrationRepo.save(migration);
    }
}
