/*
 * Quartz job that pushes configuration for each push preset attached to a schedule. It pulls
 * CoreApi and three repositories from the merged job data map and reloads the schedule by the ID
 * on the job detail. For each preset it looks up that preset's devices and starts a push marked as
 * a scheduled run. A missing schedule is logged and the job returns without doing any work.
 */
package net.dravevan.business.core.quartz;

import java.util.Set;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushPresetRepository;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.schema.Device;
import net.dravevan.schema.PushPreset;
import net.dravevan.schema.Schedule;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(PushJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) {
        CoreApi coreApi = (CoreApi) context.getMergedJobDataMap().get("coreApi");
        PushPresetRepository pushPresetRepo = (PushPresetRepository) context.getMergedJobDataMap().get("pushPresetRepo");
        ScheduleRepository scheduleRepo = (ScheduleRepository) context.getMergedJobDataMap().get("scheduleRepo");
        DeviceRepository deviceRepo = (DeviceRepository) context.getMergedJobDataMap().get("deviceRepo");

        long scheduleId = context.getJobDetail().getJobDataMap().getLong("scheduleId");

        Schedule schedule = scheduleRepo.findAndLoadGroup(scheduleId);

        if (schedule == null) {
            log.warn("Schedule not found. ID = '{}'", scheduleId);
            return;
        }

        Set<PushPreset> scheduledPresets = pushPresetRepo.findBySchedule(schedule);

        // An empty preset set ends the job silently, with no log line at all.
        if (!scheduledPresets.isEmpty()) {
            log.info("Running scheduled config push for '{}' preset(s)", scheduledPresets.size());

            for (PushPreset preset : scheduledPresets) {
                log.info("Running scheduled config push for preset '{}'", preset);
                // Devices are resolved per preset rather than per schedule, so each push targets
                // only the devices the repository links to that preset. The set is passed on even
                // when it is empty.
                Set<Device> devices = deviceRepo.findAllByPushPreset(preset);
                coreApi.runPushOp(preset, devices, ExecutorInfo.scheduledJob());
            }
        }
    }
}
