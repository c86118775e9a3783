/*
 * Runs discovery and backup for all devices assigned to one schedule. The schedule id is read from
 * the job detail's own data map, while CoreApi and the repositories come from the merged map. The
 * schedule is loaded, its devices are looked up, and the whole set goes to CoreApi in a single
 * call.
 */
package net.dravevan.business.core.quartz.job;

import java.util.Set;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.scheduler.AbstractJob;

public class DiscoveryBackupJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(DiscoveryBackupJob.class);

    @SuppressWarnings("unchecked")
    @Override
    protected void executeJob(JobExecutionContext context) {
        CoreApi coreApi = (CoreApi) context.getMergedJobDataMap().get("coreApi");
        DeviceRepository deviceRepo = (DeviceRepository) context.getMergedJobDataMap().get("deviceRepo");
        ScheduleRepository scheduleRepo = (ScheduleRepository) context.getMergedJobDataMap().get("scheduleRepo");

        // The id is read from the job detail map rather than the merged map, so trigger data
        // cannot replace it.
        long scheduleId = context.getJobDetail().getJobDataMap().getLong("scheduleId");

        ScheduleEntity schedule = scheduleRepo.findById(scheduleId);

        // An unknown schedule id ends the run with a warning and no exception, so Quartz sees a
        // normal completion.
        if (schedule == null) {
            log.warn("Schedule not found. ID = '{}'", scheduleId);
            return;
        }

        log.info("Looking for devices to discover/backup");
        
        Set<DeviceEntity> devices = deviceRepo.findAllBySchedule(schedule);
        
        // An empty device set skips the CoreApi call entirely. Otherwise all devices are handed
        // over in one batch rather than one by one.
        if (!devices.isEmpty()) {
            coreApi.runDiscoveryAndBackupOps(devices);
        }

    }

    @Override
    public String toString() {
        return UserJobType.DISC_BACKUP.toString();
    }
}
