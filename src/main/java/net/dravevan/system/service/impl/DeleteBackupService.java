/*
 * Schedules a recurring backup-deletion job for a group, driven by the database's default schedule
 * and the backup retention settings. doInit reloads the group and reads the schedule and
 * retention. doStart hands the job type, the schedule and a map of repositories to the scheduler,
 * and doStop unschedules the job again. The schedule handed to the scheduler is kept in its own
 * field, so a later setSchedule does not lose track of the job that is already scheduled.
 */
package net.dravevan.system.service.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.database.Database;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.retention.BackupsRetentionRepository;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.repository.system.group.GroupRepository;
import net.dravevan.data.schema.backup.retention.BackupsRetention;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import software.pritanor.scheduler.Scheduler;

public class DeleteBackupService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(DeleteBackupService.class);

    public static final String SERVICE_NAME = "Auto delete backups";

	private final Scheduler scheduler;

	private final GroupRepository groupRepo;

	private final ScheduleRepository scheduleRepo;

	private final BackupRepository backupRepo;

	private final DeviceRepository deviceRepo;

	private final BackupsRetentionRepository backupsRetentionRepo;
    
    private final Database database;

	/**
	 * Default schedule, read in doInit or set by setSchedule; while it is null, doStart refuses to
	 * schedule anything.
	 */
	private ScheduleEntity schedule;

	/**
	 * Schedule used by the last successful doStart; it stays null if nothing was ever scheduled,
	 * and then doStop falls back to schedule.
	 */
	private ScheduleEntity startedSchedule;

	/**
	 * Retention settings; the job is scheduled only when they are present and enabled.
	 */
	private BackupsRetention retention;

	public DeleteBackupService(
            @NonNull final ApplicationContext appContext,
            @NonNull final Scheduler scheduler,
            @NonNull final GroupRepository groupRepo,
            @NonNull final ScheduleRepository scheduleRepo,
            @NonNull final BackupRepository backupRepo,
            @NonNull final DeviceRepository deviceRepo,
            @NonNull BackupsRetentionRepository backupsRetentionRepo,
            @NonNull Database database) {
        super(appContext);

		this.scheduler = scheduler;
		this.groupRepo = groupRepo;
		this.scheduleRepo = scheduleRepo;
		this.backupRepo = backupRepo;
		this.deviceRepo = deviceRepo;
		this.backupsRetentionRepo = backupsRetentionRepo;
        this.database = database;
	}

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    protected void doInit() throws ServiceInitException {
        try {
			// Reloads the group by its id so the service works on the stored entity. If no row
			// matches, the fields stay unset and a later doStart returns false instead of
			// throwing.
			Optional<GroupEntity> group = groupRepo.findById(getGroup().getId());

			if (group.isPresent()) {
				setGroup(group.get());
				schedule = scheduleRepo.findByIsDefaultIsTrue();
				retention = backupsRetentionRepo.getRetention();

				// Both values are required; a missing row is reported as malformed database data
				// rather than as a generic failure.
				if (schedule == null || retention == null) {
					log.warn("[init] Cannot init the service. Default schedule not found");
					throw new ServiceInitException("Cannot init service, default schedule not found", ErrorCode.DB_DATA_MALFORMED);
				}

				log.debug("[init] Service initialized. Schedule = '{}', retention = '{}'", schedule, retention);
			}
        } catch (final Exception ex) {
            // A ServiceInitException thrown above passes through unchanged; any other exception,
            // for example from a repository call, is wrapped with its message and kept as the
            // cause.
            if (ex instanceof ServiceInitException) {
                throw ex;
            }
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
		// Returning false without scheduling covers three cases: no group found at init, no
		// schedule or retention yet, or retention switched off.
		if (schedule == null || retention == null || !retention.isEnabled()) {
			log.debug("[start] Service can\'t be started. Schedule = '{}'. Retention = '{}'", schedule, retention);
			return false;
		}

		scheduler.scheduleJob(UserJobType.DELETE_BACKUP.getGroup(), UserJobType.DELETE_BACKUP.getJobClass(), schedule, getDataMap());
		startedSchedule = schedule;
		log.debug("[start] Service started");
        return true;
    }

    @Override
    protected void doStop() {
        // Removes the job by the schedule used in the last doStart, so the scheduled job is
        // removed even if setSchedule replaced the schedule since.
        scheduler.unscheduleJob(UserJobType.DELETE_BACKUP.getGroup(), startedSchedule != null ? startedSchedule : schedule);
		log.debug("[stop] Service stopped");
    }

	/**
	 * Builds a fresh map on each start, so the job gets the group as it is at start time; the keys
	 * are the names the job looks these objects up by.
	 */
	private Map<String, Object> getDataMap() {
		final Map<String, Object> map = new HashMap<>();
		map.put("backupRepo", backupRepo);
		map.put("groupRepo", groupRepo);
		map.put("deviceRepo", deviceRepo);
		map.put("backupsRetentionRepo", backupsRetentionRepo);
		map.put("group", getGroup());
		map.put("database", database);

		return map;
	}

	/**
	 * Only replaces the field; the scheduled job keeps its old schedule until doStop and doStart
	 * run again.
	 */
	public void setSchedule(final ScheduleEntity schedule) {
		this.schedule = schedule;
	}

	public void setRetention(final BackupsRetention retention) {
		this.retention = retention;
	}
}
