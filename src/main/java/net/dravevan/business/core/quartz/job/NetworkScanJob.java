/*
 * Starts one network scan for each scan preset attached to a schedule. The job loads the schedule
 * using the id in the job detail's data map, finds the presets bound to it, and calls
 * CoreApi.runNetworkScanOp once per preset. Each run is tagged with ExecutorInfo.scheduledJob() so
 * it is recorded as started by the scheduler.
 */
package net.dravevan.business.core.quartz.job;

import java.util.Set;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.data.repository.job.scan.preset.ScanPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.scheduler.AbstractJob;

/**
 * Scheduled job for executing network scans with a specific ScanPreset
 */
public class NetworkScanJob extends AbstractJob {

    private static final Logger log = LoggerFactory.getLogger(NetworkScanJob.class);

    @Override
    @SuppressWarnings("unchecked")
    protected void executeJob(JobExecutionContext context) {
        CoreApi coreApi = (CoreApi) context.getMergedJobDataMap().get("coreApi");
        ScanPresetRepository scanPresetRepo = (ScanPresetRepository) context.getMergedJobDataMap().get("scanPresetRepo");
        ScheduleRepository scheduleRepo = (ScheduleRepository) context.getMergedJobDataMap().get("scheduleRepo");

        // The id comes from the job detail map, not the merged map, so trigger data cannot
        // override which schedule is used.
        long scheduleId = context.getJobDetail().getJobDataMap().getLong("scheduleId");

        ScheduleEntity schedule = scheduleRepo.findById(scheduleId);

        // An unknown schedule ends the run with a warning instead of an exception, and no scan
        // starts.
        if (schedule == null) {
            log.warn("Schedule not found. ID = '{}'", scheduleId);
            return;
        }
        
        Set<ScanPreset> scheduledPresets = scanPresetRepo.findBySchedule(schedule);
        
        // With no presets bound to the schedule, nothing runs and nothing is logged at info level.
        if (!scheduledPresets.isEmpty()) {
            log.info("Running network scan for '{}' preset(s)", scheduledPresets.size());
            
            // Presets run one after another in the set's iteration order. An exception from one
            // call ends the loop, so presets after it are not scanned in this run.
            for (ScanPreset preset : scheduledPresets) {
                coreApi.runNetworkScanOp(preset, ExecutorInfo.scheduledJob());
            }
        }

    }

    @Override
    public String toString() {
        return UserJobType.NETWORK_SCAN.toString();
    }
}
