/*
 * Quartz job body for a single schedule. It takes its collaborators from the merged job data map
 * and reloads the schedule by the ID stored on the job detail. It then collects the devices tied
 * to that schedule and passes them as one set to CoreApi. A missing schedule only logs a warning
 * and ends the run.
 */
package net.dravevan.business.core.quartz;

import java.util.Set;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.Device;
import net.dravevan.schema.Schedule;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job running discovery and backup for the devices of a schedule.
 * <p>
 * Expects coreApi, deviceRepo and scheduleRepo in the merged job data map.
 */
public class DiscoveryBackupJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(DiscoveryBackupJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) {
        CoreApi coreApi = (CoreApi) context.getMergedJobDataMap().get("coreApi");
        DeviceRepository deviceRepo = (DeviceRepository) context.getMergedJobDataMap().get("deviceRepo");
        ScheduleRepository scheduleRepo = (ScheduleRepository) context.getMergedJobDataMap().get("scheduleRepo");

        // The ID is read from the job detail's own map, not the merged one, so a trigger value
        // under the same key cannot change which schedule runs.
        long scheduleId = context.getJobDetail().getJobDataMap().getLong("scheduleId");

        Schedule schedule = scheduleRepo.findAndLoadGroup(scheduleId);

        if (schedule == null) {
            log.warn("Schedule not found. ID = '{}'", scheduleId);
            return;
        }

        log.info("Looking for devices to discover/backup");

        Set<Device> devices = deviceRepo.findAllBySchedule(schedule);

        // An empty device set skips the CoreApi call, so no operation is started with nothing to
        // process.
        if (!devices.isEmpty()) {
            coreApi.runDiscoveryAndBackupOps(devices);
        }
    }

    @Override
    public String toString() {
        return UserJobType.DISC_BACKUP.toString();
    }
}
