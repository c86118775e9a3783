/*
 * Per-group scheduling and on-demand entry point for device discovery and backup. doInit gathers
 * the group's schedules that have at least one managed device, doStart registers one DISC_BACKUP
 * job per gathered schedule with the Scheduler, and doStop unregisters them, so init must run
 * before start for any job to exist. addSchedule and removeSchedule keep the set and the Scheduler
 * in step, touching the Scheduler only while the service runs. The discover, backup and
 * discoverAndBackup calls hand a copied device set to CoreApi and return null when the service is
 * stopped or the collection is empty; the async variants wrap or reuse them.
 */
package net.dravevan.business.core.service;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.schema.Device;
import net.dravevan.schema.Schedule;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;
import net.dravevan.unsorted.ErrorCode;

import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.concurrent.ListenableFuture;

@Slf4j
public class DiscoveryBackupService extends AbstractGroupService {

    public static final String SERVICE_NAME = "Discovery & Backup";

    private final CoreApi coreApi;
    private final Scheduler scheduler;
    private final DeviceRepository deviceRepo;
    private final ScheduleRepository scheduleRepo;
    /**
     * Schedules whose DISC_BACKUP jobs this service owns; doStart and doStop walk the whole set,
     * so a schedule missing here is never registered or unregistered by them.
     */
    private Set<Schedule> schedules = new HashSet<>();

    public DiscoveryBackupService(@NonNull ApplicationContext appContext,
                                  @NonNull Scheduler scheduler,
                                  @NonNull CoreApi coreApi,
                                  @NonNull DeviceRepository deviceRepo,
                                  @NonNull ScheduleRepository scheduleRepo) {
        super(appContext);

        this.coreApi = coreApi;
        this.scheduler = scheduler;
        this.deviceRepo = deviceRepo;
        this.scheduleRepo = scheduleRepo;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    @Override
    @Transactional
    protected void doInit() throws ServiceInitException {
        try {
            log.debug("[init] Initializing '{}' service. Group id = '{}'", getName(), getGroup().getId());

            // The group's default schedule is only required to exist; it is added to the set below
            // only if it also has managed devices.
            Schedule schedule = scheduleRepo.findByGroupAndIsDefaultIsTrue(getGroup());
            if (schedule == null) {
                log.warn("[init] Cannot init '{}' service. There is no default schedule for group = '{}'", getName(), getGroup().getId());
                throw new ServiceInitException("Malformed database data, default schedule not found", ErrorCode.DB_DATA_MALFORMED);
            }

            // Example: three group schedules with managed device counts 2, 0 and 5 leave two
            // schedules in the field; the one with no managed devices gets no job.
            var schedules = scheduleRepo.findAllByGroup(getGroup());
            for (Schedule s : schedules) {
                if (deviceRepo.countAllByScheduleAndManagedIsTrue(s) > 0) {
                    this.schedules.add(s);
                }
            }

            log.debug("[init] Service '{}' initialized. Found '{}' schedules with devices count " +
                    "more than 0. Group id = '{}'", getName(), schedules.size(), getGroup().getId());
        } catch (Exception ex) {
            // A ServiceInitException from the missing default schedule is rethrown as is, so its
            // DB_DATA_MALFORMED code is not lost by wrapping; any other failure is wrapped with
            // its message and cause.
            if (ex instanceof ServiceInitException) {
                throw ex;
            }
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected boolean doStart() {
        for (Schedule schedule : this.schedules) {
            // Each job gets its own freshly built data map carrying the repositories, CoreApi and
            // group.
            scheduler.scheduleJob(UserJobType.DISC_BACKUP, schedule, getDataMap());
        }

        log.debug("[start] '{}' service started", getName());
        return true;
    }

    @Override
    protected void doStop() {
        for (Schedule schedule : this.schedules) {
            scheduler.unscheduleJob(UserJobType.DISC_BACKUP, schedule);
        }

        log.debug("[stop] '{}' service stopped", getName());
    }

    /**
     * Builds the map of dependencies handed to the Scheduler with each job, keyed by the names
     * "deviceRepo", "scheduleRepo", "coreApi" and "group"; changing a key changes what the
     * scheduled job receives.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("deviceRepo", deviceRepo);
        map.put("scheduleRepo", scheduleRepo);
        map.put("coreApi", coreApi);
        map.put("group", getGroup());

        return map;
    }

    public void addSchedule(@NonNull Schedule schedule) {
        // An already held schedule returns early so no second job is registered for it.
        if (schedules.contains(schedule)) {
            return;
        }

        schedules.add(schedule);

        log.debug("[addSchedule] Schedule added. '{}'. Current schedules = '{}'", schedule, Arrays.toString(schedules.toArray()));

        // While stopped only the set changes; the job is registered by the next doStart.
        if (isRunning()) {
            scheduler.scheduleJob(UserJobType.DISC_BACKUP, schedule, getDataMap());
        }
    }

    public void removeSchedule(Schedule schedule) {
        if (!schedules.contains(schedule)) {
            return;
        }
        schedules.remove(schedule);

        log.debug("[removeSchedule] Schedule removed. '{}'. Current schedules = '{}'", schedule, Arrays.toString(schedules.toArray()));

        // While stopped the job is not registered, so only the set entry needs removing.
        if (isRunning()) {
            scheduler.unscheduleJob(UserJobType.DISC_BACKUP, schedule);
        }
    }

    public void cancel(Set<Device> devices) {
        // Discarding device jobs is only attempted while running; when stopped the request is
        // dropped with a warning and nothing is thrown.
        if (isRunning()) {
            coreApi.getOpManagement().discardDeviceJob(devices);
        } else {
            log.warn("[cancel] Cannot cancel devices backup or discovery, '{}' service is stopped", getName());
        }
    }

    public DiscoveryOperation discover(Collection<Device> devices) {
        // A null collection throws NullPointerException here before the running check.
        log.debug("Requesting discovery with '{}' device(s)", devices.size());

        if (isRunning()) {
            if (!devices.isEmpty()) {
                // Sets.newHashSet copies the devices, so later changes to the caller's collection
                // do not reach the operation and equal devices collapse to one entry.
                return coreApi.runDiscoveryOp(Sets.newHashSet(devices));
            }
        } else {
            log.warn("[discover] Cannot discover devices, '{}' service is stopped", getName());
        }

        // Null means no operation was started: either the service is stopped or the collection was
        // empty.
        return null;
    }

    @Async
    public ListenableFuture<DiscoveryOperation> discoveryAsync(Collection<Device> devices) {
        // The synchronous result, null included, is wrapped in an already completed future.
        return AsyncResult.forValue(discover(devices));
    }

    public BackupOperation backup(Collection<Device> devices) {
        log.debug("[backup] Requesting backup with '{}' device(s)", devices.size());

        if (isRunning()) {
            if (!devices.isEmpty()) {
                return coreApi.runBackupOp(Sets.newHashSet(devices));
            }
        } else {
            log.warn("[backup] Cannot backup devices, '{}' service is stopped", getName());
        }

        return null;
    }

    public DiscoveryOperation discoverAndBackup(Collection<Device> devices) {
        log.debug("[discoverAndBackup] Requesting discovery & backup with '{}' device(s)", devices.size());

        if (isRunning()) {
            if (!devices.isEmpty()) {
                return coreApi.runDiscoveryAndBackupOps(Sets.newHashSet(devices));
            }
        } else {
            log.warn("[discoverAndBackup] Cannot discover and backup devices, '{}' service is stopped", getName());
        }

        return null;
    }

    @Async
    public ListenableFuture<DiscoveryOperation> discoverAndBackupAsync(Collection<Device> devices) {
        return AsyncResult.forValue(discoverAndBackup(devices));
    }

    @Async
    public void discoverUnDiscoveredAsync() {
        log.debug("[discoverUnDiscoveredAsync] Requesting discovery with all undiscovered devices");

        // The devices are passed to discover directly, so the running and empty checks there apply
        // and the returned operation is discarded.
        Set<Device> devices = deviceRepo.findAllUndiscoveredAndManagedDevices();

        discover(devices);
    }

    @Async
    public void backupAllDiscoveredAsync() {
        log.debug("[backupAllDiscoveredAsync] Requesting backup with all discovered devices");

        // Same path as above, but through backup; an empty result set starts no operation.
        Set<Device> devices = deviceRepo.findAllDiscoveredAndManagedDevices();

        backup(devices);
    }

    public CoreApi getCoreApi() {
        return coreApi;
    }
}
