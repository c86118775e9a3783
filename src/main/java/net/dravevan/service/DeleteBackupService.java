/*
 * Schedules a recurring DELETE_BACKUP job for one group, using that group's default schedule and
 * the stored backup retention settings. doInit must run first: it reloads the group by id, then
 * loads the default schedule and the retention into fields. doStart reads those fields and
 * schedules the job only when both exist and retention is enabled, handing the scheduler a map of
 * repositories plus the group. doStop unschedules the same job type for the schedule held at that
 * moment. The setters let callers replace the loaded schedule or retention between these calls.
 */
package net.dravevan.service;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.persistence.impl.repository.BackupRepository;
import net.dravevan.business.database.repository.BackupsRetentionRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class DeleteBackupService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(DeleteBackupService.class);

    public static final String SERVICE_NAME = "Auto delete backups";

    private final Scheduler scheduler;

    private final GroupRepository groupRepo;
    private final ScheduleRepository scheduleRepo;
    private final BackupRepository backupRepo;
    private final DeviceRepository deviceRepo;
    private final BackupsRetentionRepository backupsRetentionRepo;

    /**
     * Both start null and are filled by doInit or the setters; doStart treats either being null as
     * a reason not to schedule.
     */
    private ScheduleEntity schedule;
    private BackupsRetention retention;

    public DeleteBackupService(@NonNull ApplicationContext appContext,
            @NonNull Scheduler scheduler,
            @NonNull GroupRepository groupRepo,
            @NonNull ScheduleRepository scheduleRepo,
            @NonNull BackupRepository backupRepo,
            @NonNull DeviceRepository deviceRepo,
            @NonNull BackupsRetentionRepository backupsRetentionRepo) {
        super(appContext);
        this.scheduler = scheduler;
        this.groupRepo = groupRepo;
        this.scheduleRepo = scheduleRepo;
        this.backupRepo = backupRepo;
        this.deviceRepo = deviceRepo;
        this.backupsRetentionRepo = backupsRetentionRepo;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
            // Swaps the base class's group for the entity loaded here by its id, so later getGroup
            // calls, including the one in getDataMap, return this loaded copy.
            GroupEntity group = groupRepo.findById(this.getGroup().getId()).get();
            this.setGroup(group);
            this.schedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(this.getGroup());
            this.retention = backupsRetentionRepo.getRetention();

            // Both values are required; a missing one stops initialisation with DB_DATA_MALFORMED.
            if (this.schedule == null || this.retention == null) {
                log.warn("[init] Cannot init the service. Default schedule not found");
                throw new ServiceInitException("Cannot init service, default schedule not found",
                        ErrorCode.DB_DATA_MALFORMED);
            }
            log.debug("[init] Service initialized. Schedule = '{}', retention = '{}'",
                    this.schedule, this.retention);
        } catch (Exception ex) {
            // The ServiceInitException from the check above passes through unchanged; any other
            // exception from the lookups is wrapped in a new ServiceInitException that keeps its
            // message and cause.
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
        // Rechecks for null because the setters can clear the fields after doInit. Example:
        // schedule and retention both loaded but retention.isEnabled() is false, so this returns
        // false and no job is scheduled.
        if (this.schedule == null || this.retention == null || !this.retention.isEnabled()) {
            log.debug("[start] Service can't be started. Schedule = '{}'. Retention = '{}'", this.schedule,
                    this.retention);
            return false;
        }
        this.scheduler.scheduleJob(UserJobType.DELETE_BACKUP, this.schedule,
                this.getDataMap());
        log.debug("[start] Service started");
        return true;
    }

    @Override
    protected void doStop() {
        // Uses the schedule held now, which setSchedule may have replaced since doStart.
        this.scheduler.unscheduleJob(UserJobType.DELETE_BACKUP, this.schedule);
        log.debug("[stop] Service stopped");
    }

    private Map<String, Object> getDataMap() {
        // A new map is built on each start, and its keys are fixed strings, so anything reading
        // this job data must use exactly these names.
        Map<String, Object> map = new HashMap<>();
        map.put("backupRepo", this.backupRepo);
        map.put("groupRepo", this.groupRepo);
        map.put("deviceRepo", this.deviceRepo);
        map.put("backupsRetentionRepo", this.backupsRetentionRepo);
        map.put("group", this.getGroup());
        return map;
    }

    public void setSchedule(final ScheduleEntity schedule) {
        this.schedule = schedule;
    }

    public void setRetention(final BackupsRetention retention) {
        this.retention = retention;
    }
}
