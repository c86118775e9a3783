/*
 * Runs a scheduled device import from an NMS, pulling its repositories, use case and environment
 * out of the Quartz job data. Under the profile it checks for, it imports only the first preset of
 * the matching importer type. Otherwise it loads the schedule named by the job's scheduleId and
 * imports every preset attached to it, one after another. Each import goes through runNmsSync,
 * which turns a SyncPresetBase into an NmsImportCommand.
 */
package net.dravevan._new.application.sync.adapter.scheduler;

import java.util.Optional;
import java.util.Set;

import net.dravevan._new.application.sync.adapter.persistence.impl.repository.SyncPresetBase;
import net.dravevan._new.application.sync.adapter.persistence.impl.repository.SyncPresetRepository;
import net.dravevan._new.application.sync.use_case.SyncOperationException;
import net.dravevan._new.application.sync.use_case.command.NmsImportCommand;
import net.dravevan._new.application.sync.use_case.sync.SyncUseCase;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.schema.Schedule;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;

/**
 * Nms sync scheduled job. Loads the correct {@link net.dravevan.schema.sync.SyncPreset} from job data and initiates
 * sync by the job specification.
 */
public class NmsSyncJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(NmsSyncJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) throws SyncOperationException {
        // The merged map layers trigger data over job detail data, so a trigger can supply or
        // override these collaborators.
        Environment environment = (Environment) context.getMergedJobDataMap().get("environment");
        SyncPresetRepository syncPresetRepo = (SyncPresetRepository) context.getMergedJobDataMap().get("syncPresetRepo");
        ScheduleRepository scheduleRepo = (ScheduleRepository) context.getMergedJobDataMap().get("scheduleRepo");
        SyncUseCase syncUseCase = (SyncUseCase) context.getMergedJobDataMap().get("syncUseCase");

        if (environment.acceptsProfiles(Profiles.of("panopta"))) {
            // Only the first preset of this importer type is synced; the set's order comes from
            // the unordered type query, so with several such presets the chosen one is not fixed.
            var presetBase = syncPresetRepo.getSyncPresetBaseByType(ImporterType.PANOPTA).stream().findFirst().orElse(null);

            if (presetBase != null) {
                runNmsSync(presetBase, syncUseCase);
            } else {
                log.warn("Panopta preset not found");
            }
        } else {
            // scheduleId is read from the job detail's own map, not the merged one, so trigger
            // data cannot change which schedule runs.
            long scheduleId = context.getJobDetail().getJobDataMap().getLong("scheduleId");
            Optional<Schedule> scheduleOptional = scheduleRepo.findById(scheduleId);

            if (scheduleOptional.isPresent()) {
                Set<SyncPresetBase> syncPresets = syncPresetRepo.getSyncPresetBaseByScheduleId(scheduleOptional.get().getId());
                // A schedule with no presets does nothing and writes no log line.
                if (!syncPresets.isEmpty()) {
                    log.info("Running scheduled nms sync for '{}' preset(s)", syncPresets.size());

                    // Presets run in sequence; a SyncOperationException from one leaves
                    // executeJob, so the presets after it are not synced in that run.
                    for (var presetBase : syncPresets) {
                        runNmsSync(presetBase, syncUseCase);
                    }
                }
            } else {
                log.warn("Schedule not found. ID = '{}'", scheduleId);
            }
        }
    }

    private void runNmsSync(SyncPresetBase presetBase, SyncUseCase syncUseCase) throws SyncOperationException {
        log.info("Running scheduled nms sync for preset '{}'", presetBase);
        syncUseCase.importDevicesFromNms(NmsImportCommand.builder()
                .importerType(presetBase.getImporterType())
                .syncPresetId(presetBase.getId())
                .build());
    }

    @Override
    public String toString() {
        // The job's text form is the NMS sync job type name, not a description of this instance.
        return UserJobType.NMS_SYNC.toString();
    }
}
