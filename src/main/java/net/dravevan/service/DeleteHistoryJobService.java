/*
 * Schedules a recurring DELETE_HISTORY_JOB job for one group, driven by the group's default
 * schedule and the stored history-job retention settings. doInit loads both into fields, using the
 * group the base class already holds. doStart schedules only when both are present and retention
 * is enabled. It passes the scheduler a map holding the group, the repositories for push, network
 * scan, device and import history, and the retention repository. doStop unschedules the job for
 * whichever schedule the field holds, and the setters let callers swap either value between calls.
 */
package net.dravevan.service;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.GroupRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.PushHistoryRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class DeleteHistoryJobService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(DeleteHistoryJobService.class);

    public static final String SERVICE_NAME = "Auto delete history job(s)";

    private final Scheduler scheduler;

    private final ScheduleRepository scheduleRepo;
    private final GroupRepository groupRepo;
    private final DeviceHistoryJobRepository deviceHistoryJobRepo;
    private final ImportHistoryJobRepository importHistoryJobRepo;
    private final PushHistoryRepository pushHistoryRepo;
    private final NetworkScanHistoryRepository scanHistoryRepo;
    private final HistoryJobsRetentionRepository historyJobsRetentionRepo;

    /**
     * Null until doInit or a setter fills them; a null in either makes doStart refuse to schedule.
     */
    private ScheduleEntity schedule;
    private HistoryJobsRetention retention;

    public DeleteHistoryJobService(
            @NonNull ApplicationContext appContext, @NonNull Scheduler scheduler,
            @NonNull ScheduleRepository scheduleRepo, @NonNull GroupRepository groupRepo,
            @NonNull DeviceHistoryJobRepository deviceHistoryJobRepo,
            @NonNull ImportHistoryJobRepository importHistoryJobRepo,
            @NonNull PushHistoryRepository pushHistoryRepo,
            @NonNull NetworkScanHistoryRepository scanHistoryRepo,
            @NonNull HistoryJobsRetentionRepository historyJobsRetentionRepo
    ){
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
            // The group is used as the base class currently holds it; it is not reloaded before
            // this lookup.
            this.schedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(this.getGroup());
            this.retention = historyJobsRetentionRepo.getRetention();

            // A missing default schedule or a missing retention record both end initialisation
            // here with DB_DATA_MALFORMED.
            if (this.schedule == null || this.retention == null) {
                log.warn("[init] Cannot init the service. Default schedule or retention not found");
                throw new ServiceInitException("Cannot init service, default schedule not found",
                        ErrorCode.DB_DATA_MALFORMED);
            }
            log.debug("[init] Service initialized. Schedule = '{}', retention = '{}'",
                    this.schedule, this.retention);
        } catch (Exception ex) {
            // Keeps the ServiceInitException thrown above as is; any other exception, for example
            // from a repository call, is wrapped in a ServiceInitException carrying its message
            // and cause.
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
        // Checked again at start because the setters may have cleared either field after doInit.
        // Example: with a loaded schedule and a retention whose isEnabled() is false, this returns
        // false and nothing is scheduled.
        if (this.schedule == null || this.retention == null || !this.retention.isEnabled()) {
            log.debug("[start] Service can't be started. Schedule = '{}'. Retention = '{}'", this.schedule,
                    this.retention);
            return false;
        }
        this.scheduler.scheduleJob(UserJobType.DELETE_HISTORY_JOB, this.schedule,
                this.getDataMap());
        log.debug("[start] Service started");
        return true;
    }

    @Override
    protected void doStop() {
        // Unschedules with the current field value, so a schedule set through setSchedule after
        // starting is the one passed here.
        this.scheduler.unscheduleJob(UserJobType.DELETE_HISTORY_JOB, this.schedule);
        log.debug("[stop] Service stopped");
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    private Map<String, Object> getDataMap() {
        // Built fresh on every start; each value sits under a fixed string key, and anything
        // reading the job data has to use these exact names.
        Map<String, Object> map = new HashMap<>();
        map.put("groupRepo", this.groupRepo);
        map.put("pushHistoryRepo", this.pushHistoryRepo);
        map.put("scanHistoryRepo", this.scanHistoryRepo);
        map.put("deviceHistoryJobRepo", this.deviceHistoryJobRepo);
        map.put("importHistoryJobRepo", this.importHistoryJobRepo);
        map.put("historyJobsRetentionRepo", this.historyJobsRetentionRepo);
        map.put("group", this.getGroup());
        return map;
    }

    public void setSchedule(final ScheduleEntity schedule) {
        this.schedule = schedule;
    }

    public void setRetention(final HistoryJobsRetention retention) {
        this.retention = retention;
    }
}
