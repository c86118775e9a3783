/*
 * Schedules a recurring push-job cleanup for a group. Repositories are looked up from a
 * RepositoryProvider at each use instead of being injected one by one, and the provider, the group
 * and the application context go to the job in its data map. doInit reloads the group and reads
 * the default schedule and the oldest retention row. doStart schedules the job only when retention
 * is enabled, and doStop unschedules it and clears the remembered schedule.
 */
package net.dravevan.system.service.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.job.push.api.retention.PushRetentionRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.scheduler.Scheduler;

public class DeletePushJobService extends AbstractGroupService{

    private static final Logger log = LoggerFactory.getLogger(DeletePushJobService.class);

    public static final String SERVICE_NAME = "Auto delete push jobs";

    @NonNull
    private final Scheduler scheduler;

    @NonNull
    private final RepositoryProvider repositoryProvider;

	private ScheduleEntity schedule;

	private PushRetention retention;

	/**
	 * Schedule used by the last doStart; doStop clears it, so it is non-null only while a job is
	 * scheduled.
	 */
	private ScheduleEntity scheduledSchedule;

    public DeletePushJobService(
            @NonNull final ApplicationContext appContext,
            @NonNull final Scheduler scheduler,
            @NonNull final RepositoryProvider repositoryProvider) {
        super(appContext);

		this.scheduler = scheduler;
		this.repositoryProvider = repositoryProvider;
	}

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
			// If no group matches the id, init returns without setting schedule or retention, and
			// doStart will then return false.
			Optional<GroupEntity> group = repositoryProvider.lookup(GroupRepository.class).findById(getGroup().getId());

			if (group.isPresent()) {
				setGroup(group.get());
				schedule = repositoryProvider.lookup(ScheduleRepository.class).findByIsDefaultIsTrue();
                
                // Takes the retention row with the earliest create time; if several rows exist,
                // only that one governs the job.
                Optional<PushRetention> retentionOptional = repositoryProvider.lookup(PushRetentionRepository.class).findFirstByOrderByCreateTimeAsc();

				if (schedule == null || !retentionOptional.isPresent()) {
					log.warn("[init] Cannot init the service. Default schedule not found or retention settings");
					throw new ServiceInitException("Cannot init service, default schedule or retention settings not found", ErrorCode.DB_DATA_MALFORMED);
				}
                
                this.retention = retentionOptional.get();

				log.debug("[init] Service initialized. Schedule = '{}', retention = '{}'", schedule, retention);
			}
        } catch (final Exception ex) {
            // Init failures raised above keep their error code; other exceptions are wrapped with
            // their message and cause.
            if (ex instanceof ServiceInitException) {
                throw ex;
            }
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
		if (schedule == null || retention == null || !retention.isEnabled()) {
			log.debug("[start] Service can\'t be started. Schedule = '{}'. Retention = '{}'", schedule, retention);
			return false;
		}

		scheduler.scheduleJob(UserJobType.DELETE_PUSH_JOB.getGroup(), UserJobType.DELETE_PUSH_JOB.getJobClass(), schedule, getDataMap());
		scheduledSchedule = schedule;
		log.debug("[start] Service started");
        return true;
    }

    @Override
    protected void doStop() {
        // Falls back to the current schedule when no start was recorded. Clearing the field
        // afterwards means a second stop without a start uses schedule instead of the one already
        // removed.
        scheduler.unscheduleJob(UserJobType.DELETE_PUSH_JOB.getGroup(), scheduledSchedule != null ? scheduledSchedule : schedule);
		scheduledSchedule = null;
		log.debug("[stop] Service stopped");
    }

	private Map<String, Object> getDataMap() {
		final Map<String, Object> map = new HashMap<>();
		map.put("repoProvider", repositoryProvider);
        map.put("group", getGroup());
        // The application context is passed under the key "eventPublisher", so the job can publish
        // events through it.
        map.put("eventPublisher", getAppContext());

		return map;
	}

	public void setSchedule(final ScheduleEntity schedule) {
		this.schedule = schedule;
	}

	public void setRetention(final PushRetention retention) {
		this.retention = retention;
	}
}
