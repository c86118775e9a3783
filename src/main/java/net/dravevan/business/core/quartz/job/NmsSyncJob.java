/*
 * Imports devices from network management systems through SyncUseCase, in one of two modes chosen
 * by the Spring environment. When the "panopta" profile is active, the schedule is ignored and
 * only the first preset of importer type PANOPTA is synced. Otherwise the job loads the schedule
 * whose id is in the job detail and syncs every preset bound to it. Each sync builds an
 * NmsImportCommand from the preset's importer type and id. A SyncOperationException is rethrown as
 * JobExecutionException, so Quartz records the run as failed.
 */
package net.dravevan.business.core.quartz.job;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.data.repository.job.sync.preset.SyncPresetBase;
import net.dravevan.data.repository.job.sync.preset.SyncPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.schema.job.sync.ImporterType;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.env.Profiles;

import software.pritanor.scheduler.AbstractJob;
import software.pritanor.dravevan.nms.spi.use_case.SyncOperationException;
import software.pritanor.dravevan.nms.spi.use_case.sync.NmsImportCommand;
import software.pritanor.dravevan.nms.spi.use_case.sync.SyncUseCase;

public class NmsSyncJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(NmsSyncJob.class);

    @Override
    @SuppressWarnings("unchecked")
    protected void executeJob(JobExecutionContext context) throws JobExecutionException {
        Environment environment = (Environment) context.getMergedJobDataMap().get("environment");
        SyncPresetRepository syncPresetRepo = (SyncPresetRepository) context.getMergedJobDataMap().get("syncPresetRepo");
        ScheduleRepository scheduleRepo = (ScheduleRepository) context.getMergedJobDataMap().get("scheduleRepo");
        SyncUseCase syncUseCase = (SyncUseCase) context.getMergedJobDataMap().get("syncUseCase");

        // The profile check decides the mode on every run, so the same job detail behaves
        // differently depending on the active profiles.
        if (environment.acceptsProfiles(Profiles.of("panopta"))) {
            Iterator<? extends SyncPresetBase> panoptaPresets = syncPresetRepo.getSyncPresetBaseByType(ImporterType.PANOPTA).iterator();
            // Only the first preset the repository yields is used. Any further PANOPTA presets are
            // ignored without a warning.
            SyncPresetBase presetBase = panoptaPresets.hasNext() ? panoptaPresets.next() : null;

            if (presetBase != null) {
                try {
                    runNmsSync(presetBase, syncUseCase);
                } catch (SyncOperationException e) {
                    throw new JobExecutionException(e);
                }
            } else {
                log.warn("Panopta preset not found");
            }
        } else {
            // This branch alone needs the scheduleId entry. It is read from the job detail map,
            // not the merged map.
            long scheduleId = context.getJobDetail().getJobDataMap().getLong("scheduleId");

            ScheduleEntity schedule = scheduleRepo.findById(scheduleId);

            if (Objects.nonNull(schedule)) {
                // Presets are looked up by the loaded schedule's id, so syncing only happens for a
                // schedule that actually exists.
                Set<SyncPresetBase> syncPresets = syncPresetRepo.getSyncPresetBaseByScheduleId(schedule.getId());

                if (!syncPresets.isEmpty()) {
                    log.info("Running scheduled nms sync for '{}' preset(s)", syncPresets.size());

                    // The first preset whose sync throws stops the loop. Presets after it in the
                    // set's iteration order are not synced in this run, and the whole job is
                    // reported as failed.
                    for (SyncPresetBase presetBase : syncPresets) {
                        try {
                            runNmsSync(presetBase, syncUseCase);
                        } catch (SyncOperationException e) {
                            throw new JobExecutionException(e);
                        }
                    }
                }
            } else {
                log.warn("Schedule not found. ID = '{}'", scheduleId);
            }
        }
    }

    /**
     * This shared step is used by both modes. It logs the preset through its toString, then hands
     * the use case a command carrying only the importer type and preset id.
     */
    private void runNmsSync(SyncPresetBase presetBase, SyncUseCase syncUseCase) throws SyncOperationException {
        log.info("Running scheduled nms sync for preset '{}'", presetBase);

        syncUseCase.importDevicesFromNms(NmsImportCommand.builder().importerType(presetBase.getImporterType()).syncPresetId(presetBase.getId()).build());
    }

    @Override
    public String toString() {
        return UserJobType.NMS_SYNC.toString();
    }
}
