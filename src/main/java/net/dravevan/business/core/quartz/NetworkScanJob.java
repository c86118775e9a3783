/*
 * Quartz job that starts a network scan for each scan preset attached to a schedule. It reads
 * CoreApi and its repositories from the merged job data map and reloads the schedule named by the
 * job detail. It then starts one scan per preset, each tagged as coming from a scheduled job.
 */
package net.dravevan.business.core.quartz;

import java.util.Set;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.database.repository.ScanPresetRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.AbstractJob;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.schema.Schedule;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkScanJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(NetworkScanJob.class);

    @Override
    protected void executeJob(JobExecutionContext context) {
        CoreApi coreApi = (CoreApi) context.getMergedJobDataMap().get("coreApi");
        ScanPresetRepository scanPresetRepo = (ScanPresetRepository) context.getMergedJobDataMap().get("scanPresetRepo");
        ScheduleRepository scheduleRepo = (ScheduleRepository) context.getMergedJobDataMap().get("scheduleRepo");

        // Read from the job detail's map, so a value placed on the trigger under the same key has
        // no effect here.
        long scheduleId = context.getJobDetail().getJobDataMap().getLong("scheduleId");

        Schedule schedule = scheduleRepo.findAndLoadGroup(scheduleId);

        if (schedule == null) {
            log.warn("Schedule not found. ID = '{}'", scheduleId);
            return;
        }

        Set<ScanPreset> scheduledPresets = scanPresetRepo.findBySchedule(schedule);

        if (!scheduledPresets.isEmpty()) {
            log.info("Running network scan for '{}' preset(s)", scheduledPresets.size());

            for (ScanPreset preset : scheduledPresets) {
                // Scans are started one preset at a time in the set's iteration order. An
                // exception thrown here is not caught, so it stops the remaining presets.
                coreApi.runNetworkScanOp(preset, ExecutorInfo.scheduledJob());
            }
        }
    }

    @Override
    public String toString() {
        return UserJobType.NETWORK_SCAN.toString();
    }
}
