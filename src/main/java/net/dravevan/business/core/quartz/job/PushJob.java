/*
 * Runs every push preset linked to one schedule against that preset's devices. CoreApi and the
 * three repositories are read from the merged job data map. scheduleId is read from the job
 * detail's own map. For each preset found, the devices are looked up and runPushOp is called with
 * a scheduled-job executor marker.
 */
package net.dravevan.business.core.quartz.job;

import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.CoreApi;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.job.push.preset.PushPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.quartz.JobExecutionContext;

import software.pritanor.scheduler.AbstractJob;

@Slf4j
public class PushJob extends AbstractJob {

    @Override
    protected void executeJob(JobExecutionContext context) {
        final CoreApi coreApi = (CoreApi) context.getMergedJobDataMap().get("coreApi");
        final PushPresetRepository pushPresetRepo = (PushPresetRepository) context.getMergedJobDataMap().get("pushPresetRepo");
        final ScheduleRepository scheduleRepo = (ScheduleRepository) context.getMergedJobDataMap().get("scheduleRepo");
        final DeviceRepository deviceRepo = (DeviceRepository) context.getMergedJobDataMap().get("deviceRepo");

        // Read from the job detail map rather than the merged one, so a trigger-level scheduleId
        // is not consulted.
        final long scheduleId = context.getJobDetail().getJobDataMap().getLong("scheduleId");
        final ScheduleEntity schedule = scheduleRepo.findById(scheduleId);

        // An unknown schedule ID only logs a warning, and the run returns normally without pushing
        // anything.
        if (schedule == null) {
            log.warn("Schedule not found. ID = '{}'", scheduleId);
            return;
        }
        final Set<PushPresetEntity> scheduledPresets = pushPresetRepo.findBySchedule(schedule);
        // An empty set skips the summary log and the loop alike.
        if (!scheduledPresets.isEmpty()) {
            log.info("Running scheduled config push for '{}' preset(s)", scheduledPresets.size());
            // Presets run one after another in the set's iteration order. No catch surrounds
            // runPushOp, so an exception there stops the remaining presets and leaves executeJob.
            for (PushPresetEntity preset : scheduledPresets) {
                log.info("Running scheduled config push for preset '{}'", preset);
                // Devices are looked up per preset; the resulting set is passed to runPushOp even
                // when it is empty.
                Set<DeviceEntity> devices = deviceRepo.findAllByPushPreset(preset);
                coreApi.runPushOp(preset, devices, ExecutorInfo.scheduledJob());
            }
        }
    }
}
