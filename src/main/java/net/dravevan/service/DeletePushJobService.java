/*
 * Schedules a recurring DELETE_PUSH_JOB job for one group from its default schedule and push
 * retention settings. It fetches every repository through a RepositoryProvider by class instead of
 * holding them directly. doInit reloads the group, loads the default schedule and the
 * earliest-created retention record, and stores the retention only after both are found. doStart
 * schedules only when both are set and retention is enabled. The job data carries the provider,
 * the group and the application context, and doStop unschedules using the schedule field as it
 * stands.
 */
package net.dravevan.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan._new.application.push.adapter.persistence.impl.repository.PushRetentionRepository;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.job.push.PushRetention;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class DeletePushJobService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(DeletePushJobService.class);

    public static final String SERVICE_NAME = "Auto delete push jobs";

    @NonNull
    private final Scheduler scheduler;

    @NonNull
    private final RepositoryProvider repositoryProvider;

    private ScheduleEntity schedule;
    private PushRetention retention;

    public DeletePushJobService(@NonNull ApplicationContext appContext,
            @NonNull Scheduler scheduler, @NonNull RepositoryProvider repositoryProvider) {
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
            // Reloads the group by id and makes it the base class's group, so both the schedule
            // lookup and the job data use the loaded entity.
            GroupEntity group = repositoryProvider.lookup(GroupRepository.class).findById(this.getGroup().getId()).get();
            this.setGroup(group);
            this.schedule = repositoryProvider.lookup(ScheduleRepository.class).findByGroupAndIsDefaultIsTrue(this.getGroup());
            // Of any retention rows, the one with the earliest create time is taken; an empty
            // Optional means no settings exist.
            Optional<PushRetention> retentionOptional = repositoryProvider
                    .lookup(PushRetentionRepository.class).findFirstByOrderByCreateTimeAsc();

            if (this.schedule == null || !retentionOptional.isPresent()) {
                log.warn("[init] Cannot init the service. Default schedule not found or retention settings");
                throw new ServiceInitException("Cannot init service, default schedule or retention settings not found",
                        ErrorCode.DB_DATA_MALFORMED);
            }
            // Assigned only after the check passes, so a failed init leaves the retention field
            // unchanged, although the schedule field has already been overwritten.
            this.retention = retentionOptional.get();
            log.debug("[init] Service initialized. Schedule = '{}', retention = '{}'",
                    this.schedule, this.retention);
        } catch (Exception ex) {
            // Passes the ServiceInitException from the check through; any other exception is
            // wrapped with its message and cause.
            if (ex instanceof ServiceInitException) {
                throw ex;
            } else {
                log.info("Failed to init service. Reason = '{}'", ex.getMessage());
                throw new ServiceInitException(ex.getMessage(), ex);
            }
        }
    }

    @Override
    protected boolean doStart() {
        // Example: schedule and retention both set but retention.isEnabled() is false, so this
        // returns false and no job is registered.
        if (this.schedule == null || this.retention == null || !this.retention.isEnabled()) {
            log.debug("[start] Service can't be started. Schedule = '{}'. Retention = '{}'", this.schedule,
                    this.retention);
            return false;
        }
        this.scheduler.scheduleJob(UserJobType.DELETE_PUSH_JOB, this.schedule,
                this.getDataMap());
        log.debug("[start] Service started");
        return true;
    }

    @Override
    protected void doStop() {
        this.scheduler.unscheduleJob(UserJobType.DELETE_PUSH_JOB, this.schedule);
        log.debug("[stop] Service stopped");
    }

    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();
        // The keys "repoProvider", "group" and "eventPublisher" are fixed strings; the last holds
        // the application context from the base class.
        map.put("repoProvider", this.repositoryProvider);
        map.put("group", this.getGroup());
        map.put("eventPublisher", this.getAppContext());
        return map;
    }

    public void setSchedule(final ScheduleEntity schedule) {
        this.schedule = schedule;
    }

    public void setRetention(final PushRetention retention) {
        this.retention = retention;
    }
}
