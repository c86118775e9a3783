/*
 * Schedules a recurring job that removes old job-history records, driven by the default schedule
 * and the history-job retention settings. doInit loads both from their repositories. doStart
 * passes the job type, the schedule and a map of history repositories plus the group to the
 * scheduler, and doStop unschedules the job by the schedule that was actually used. Init does not
 * reload the group, so the data map carries whatever group the base class holds when doStart runs.
 */
package net.dravevan.system.service.impl;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.retention.HistoryJobsRetentionRepository;
import net.dravevan.data.repository.job.scan.history_job.ScanHistoryJobRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.scheduler.Scheduler;

public class DeleteHistoryJobService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(DeleteHistoryJobService.class);

    public static final String SERVICE_NAME = "Auto delete history job(s)";

	private final Scheduler scheduler;

	private final ScheduleRepository scheduleRepo;

	private final GroupRepository groupRepo;

	private final DeviceHistoryJobRepository deviceHistoryJobRepo;

	private final ImportHistoryJobRepository importHistoryJobRepo;

	private final PushHistoryJobRepository pushHistoryRepo;

	private final ScanHistoryJobRepository scanHistoryRepo;

	private final HistoryJobsRetentionRepository historyJobsRetentionRepo;

	/**
	 * Default schedule, loaded in doInit or replaced through setSchedule; doStart will not
	 * schedule while it is null.
	 */
	private ScheduleEntity schedule;

	/**
	 * Set only when doStart has scheduled the job; doStop prefers it over schedule.
	 */
	private ScheduleEntity startedSchedule;

	/**
	 * History retention settings; only when these are present and enabled is a job scheduled.
	 */
	private HistoryJobsRetention retention;

	public DeleteHistoryJobService(
            @NonNull final ApplicationContext appContext,
            @NonNull final Scheduler scheduler,
            @NonNull final ScheduleRepository scheduleRepo,
            @NonNull final GroupRepository groupRepo,
            @NonNull final DeviceHistoryJobRepository deviceHistoryJobRepo,
            @NonNull final ImportHistoryJobRepository importHistoryJobRepo,
            @NonNull final PushHistoryJobRepository pushHistoryRepo,
            @NonNull final ScanHistoryJobRepository scanHistoryRepo,
            @NonNull final HistoryJobsRetentionRepository historyJobsRetentionRepo) {
        super(appContext);

		this.scheduler = scheduler;
		this.scheduleRepo = scheduleRepo;
		this.groupRepo = groupRepo;
		this.deviceHistoryJobRepo = deviceHistoryJobRepo;
		this.importHistoryJobRepo = importHistoryJobRepo;
		this.pushHistoryRepo = pushHistoryRepo;
		this.scanHistoryRepo = scanHistoryRepo;
		this.historyJobsRetentionRepo = historyJobsRetentionRepo;
	}

    @Override
    protected void doInit() throws ServiceInitException {
        try {
			// Both values are read again on every init, so re-initialising picks up a changed
			// default schedule or retention row.
			schedule = scheduleRepo.findByIsDefaultIsTrue();
			retention = historyJobsRetentionRepo.getRetention();

			// Either value missing aborts init with an error code that marks the stored data as
			// malformed.
			if (schedule == null || retention == null) {
				log.warn("[init] Cannot init the service. Default schedule or retention not found");
				throw new ServiceInitException("Cannot init service, default schedule not found", ErrorCode.DB_DATA_MALFORMED);
			}

			log.debug("[init] Service initialized. Schedule = '{}', retention = '{}'", schedule, retention);
        } catch (final Exception ex) {
            // Keeps an already typed init failure as is; any other exception becomes a
            // ServiceInitException carrying the original as its cause.
            if (ex instanceof ServiceInitException) {
                throw ex;
            }
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
		// A disabled retention is not an error: start reports false and nothing is scheduled.
		if (schedule == null || retention == null || !retention.isEnabled()) {
			log.debug("[start] Service can\'t be started. Schedule = '{}'. Retention = '{}'", schedule, retention);
			return false;
		}

		scheduler.scheduleJob(UserJobType.DELETE_HISTORY_JOB.getGroup(), UserJobType.DELETE_HISTORY_JOB.getJobClass(), schedule, getDataMap());
		// Remembering the schedule here is what lets doStop find the job after setSchedule has
		// changed the field.
		startedSchedule = schedule;
		log.debug("[start] Service started");
        return true;
    }

    @Override
    protected void doStop() {
        // Unschedules by the group and the schedule used in the last doStart, so the scheduled
        // job is removed even if the schedule was replaced since.
        scheduler.unscheduleJob(UserJobType.DELETE_HISTORY_JOB.getGroup(), startedSchedule != null ? startedSchedule : schedule);
		log.debug("[stop] Service stopped");
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

	/**
	 * The job reads these entries by key: four history repositories, the retention repository, the
	 * group repository and the current group. Renaming a key without changing the job breaks that
	 * lookup.
	 */
	private Map<String, Object> getDataMap() {
		final Map<String, Object> map = new HashMap<>();
		map.put("groupRepo", groupRepo);
		map.put("pushHistoryRepo", pushHistoryRepo);
		map.put("scanHistoryRepo", scanHistoryRepo);
		map.put("deviceHistoryJobRepo", deviceHistoryJobRepo);
		map.put("importHistoryJobRepo", importHistoryJobRepo);
		map.put("historyJobsRetentionRepo", historyJobsRetentionRepo);
		map.put("group", getGroup());

		return map;
	}

	/**
	 * Only stores the new schedule; it takes effect at the next doStart.
	 */
	public void setSchedule(final ScheduleEntity schedule) {
		this.schedule = schedule;
	}

	/**
	 * Only stores the new settings; doStart reads isEnabled from them on its next call.
	 */
	public void setRetention(final HistoryJobsRetention retention) {
		this.retention = retention;
	}
}
