/*
 * Runs device discovery and configuration backup for a group, both on schedules and on demand. A
 * set of schedule entities is kept. doInit fills it with the schedules that have managed devices,
 * and doStart and doStop register or remove one DISC_BACKUP scheduler job per schedule.
 * addSchedule and removeSchedule keep the scheduler in step while the service is running. A
 * SyncFinishedEvent updates the set from the sync parameters and may start discovery. On-demand
 * calls reach CoreApi only when the service is running and the device collection is non-empty;
 * otherwise they return null.
 */
package net.dravevan.system.service.impl;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.business.core.specific.operation.backup.BackupOperation;
import net.dravevan.business.core.specific.operation.discovery.DiscoveryOperation;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.concurrent.ListenableFuture;

import software.pritanor.scheduler.Scheduler;
import software.pritanor.dravevan.nms.spi.BackupServiceParamsFromLocalSync;
import software.pritanor.dravevan.nms.spi.event.SyncFinishedEvent;

public class DiscoveryBackupServiceImpl extends AbstractGroupService implements DiscoveryBackupService {

    private static final Logger log = LoggerFactory.getLogger(DiscoveryBackupServiceImpl.class);

    public static final String SERVICE_NAME = "Discovery & Backup";

    private final CoreApi coreApi;
    private final Scheduler scheduler;
    private final DeviceRepository deviceRepo;
    private final ScheduleRepository scheduleRepo;
    /**
     * Schedules whose jobs this service owns; membership follows ScheduleEntity equality. Entries
     * stay here across stop and start, so a restart registers the same jobs again.
     */
    private final Set<ScheduleEntity> schedules = new HashSet<>();

    public DiscoveryBackupServiceImpl(@NonNull final ApplicationContext appContext,
            @NonNull final Scheduler scheduler,
            @NonNull final CoreApi coreApi,
            @NonNull final DeviceRepository deviceRepo,
            @NonNull final ScheduleRepository scheduleRepo) {
        super(appContext);
        this.coreApi = coreApi;
        this.scheduler = scheduler;
        this.deviceRepo = deviceRepo;
        this.scheduleRepo = scheduleRepo;
    }

    /**
     * Applies a finished sync. The default schedule is added first, which does nothing if it is
     * already present, then each unused schedule is removed, then work may start. Both flags true
     * runs the combined discovery-and-backup operation, and only the discovery flag runs discovery
     * alone. A backup flag without discovery starts nothing here. The returned futures are not
     * kept.
     */
    @EventListener
    @Override
    public void on(final SyncFinishedEvent event) {
        log.debug("Handling '{}'", event);

        final BackupServiceParamsFromLocalSync backupServiceParamsFromLocalSync = event
                .getBackupServiceParamsFromLocalSync();

        addSchedule(backupServiceParamsFromLocalSync.getDefaultSchedule());

        backupServiceParamsFromLocalSync.getUnusedSchedules().forEach(this::removeSchedule);

        if (backupServiceParamsFromLocalSync.isShouldRunDiscovery()
                && backupServiceParamsFromLocalSync.isShouldRunBackup()) {
            this.discoverAndBackupAsync(backupServiceParamsFromLocalSync.getDiscoveryCandidates());
        } else if (backupServiceParamsFromLocalSync.isShouldRunDiscovery()) {
            this.discoveryAsync(backupServiceParamsFromLocalSync.getDiscoveryCandidates());
        }
    }

    /**
     * {@link AbstractGroupService#getName()}
     */
    @Override
    public String getName() {
        return SERVICE_NAME;
    }

    /**
     * {@link AbstractGroupService#doInit()}
     *
     * @throws ServiceInitException
     */
    @Override
    @Transactional
    protected void doInit() throws ServiceInitException {
        try {
            log.debug("[init] Initializing '{}' service. Group id = '{}'", getName(), getGroup().getId());

            // A missing default schedule counts as malformed data and aborts init with
            // DB_DATA_MALFORMED. The entity found is only checked here; it is not added to the set
            // by this step.
            final ScheduleEntity schedule = scheduleRepo.findByIsDefaultIsTrue();

            if (schedule == null) {
                log.warn("[init] Cannot init '{}' service. There is no default schedule for group = '{}'",
                        getName(),
                        getGroup().getId());
                throw new ServiceInitException("Malformed database data, default schedule not found",
                        ErrorCode.DB_DATA_MALFORMED);
            }

            // This local set shadows the field, which is why the loop below writes through
            // this.schedules.
            final Set<ScheduleEntity> schedules = scheduleRepo.findAll();

            for (ScheduleEntity s : schedules) {

                // Only schedules with at least one managed device are kept. For example, schedule
                // A with 3 managed devices and schedule B with 0 leave just A, so doStart
                // registers no job for B.
                if (deviceRepo.countAllByScheduleAndManagedIsTrue(s) > 0) {
                    this.schedules.add(s);
                }

            }

            log.debug(
                    "[init] Service '{}' initialized. Found '{}' schedules with devices count more than 0. Group id = '{}'",
                    getName(), this.schedules.size(), getGroup().getId());
        } catch (Exception ex) {

            // A ServiceInitException is rethrown unchanged so its error code survives. Any other
            // exception is wrapped with its message and cause.
            if (ex instanceof ServiceInitException) {
                throw ex;
            }

            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);

        }
    }

    /**
     * {@link AbstractGroupService#doStart()}
     */
    @Override
    protected boolean doStart() {

        // One DISC_BACKUP job per stored schedule, each handed its own freshly built data map.
        for (ScheduleEntity schedule : schedules) {
            scheduler.scheduleJob(
                    UserJobType.DISC_BACKUP.getGroup(),
                    UserJobType.DISC_BACKUP.getJobClass(),
                    schedule,
                    getDataMap());
        }

        log.debug("[start] '{}' service started", getName());

        return true;
    }

    /**
     * {@link AbstractGroupService#doStop()}
     */
    @Override
    protected void doStop() {

        // Jobs are removed from the scheduler, but the set is left intact so a later doStart can
        // register them again.
        for (ScheduleEntity schedule : schedules) {
            scheduler.unscheduleJob(UserJobType.DISC_BACKUP.getGroup(), schedule);
        }

        log.debug("[stop] '{}' service stopped", getName());
    }

    /**
     * Builds a new map on every call holding the device and schedule repositories, CoreApi and the
     * current group. It is passed to scheduleJob together with each schedule.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("deviceRepo", deviceRepo);
        map.put("scheduleRepo", scheduleRepo);
        map.put("coreApi", coreApi);
        map.put("group", getGroup());

        return map;
    }

    @Override
    public void addSchedule(@NonNull ScheduleEntity schedule) {

        // Duplicates return early, so repeated calls for one schedule register its job at most
        // once through this path.
        if (schedules.contains(schedule)) {
            return;
        }

        schedules.add(schedule);

        log.debug("[addSchedule] Schedule added. '{}'. Current schedules = '{}'", schedule,
                Arrays.toString(schedules.toArray()));

        // While stopped, the schedule is only recorded; doStart registers it later by iterating
        // the set.
        if (isRunning()) {
            scheduler.scheduleJob(
                    UserJobType.DISC_BACKUP.getGroup(),
                    UserJobType.DISC_BACKUP.getJobClass(),
                    schedule,
                    getDataMap());
        }
    }

    @Override
    public void removeSchedule(final ScheduleEntity schedule) {

        // Unknown schedules are ignored, so unscheduleJob is reached only for schedules held in
        // the set.
        if (!schedules.contains(schedule)) {
            return;
        }

        schedules.remove(schedule);

        log.debug("[removeSchedule] Schedule removed. '{}'. Current schedules = '{}'", schedule,
                Arrays.toString(schedules.toArray()));

        // While stopped only the set changes, which means the next doStart will no longer schedule
        // this entry.
        if (isRunning()) {
            scheduler.unscheduleJob(UserJobType.DISC_BACKUP.getGroup(), schedule);
        }
    }

    @Override
    public void cancel(final Set<DeviceEntity> devices) {

        // Device jobs are discarded only while running; otherwise the request is dropped with just
        // a warning.
        if (isRunning()) {
            coreApi.getOpManagement().discardDeviceJob(devices);
        } else {
            log.warn("[cancel] Cannot cancel devices backup or discovery, '{}' service is stopped", getName());
        }

    }

    @Override
    public DiscoveryOperation discover(final Collection<DeviceEntity> devices) {

        log.debug("Requesting discovery with '{}' device(s)", devices.size());

        // Returns null both when the service is stopped and when the collection is empty. A null
        // collection already fails at devices.size() above. The devices are copied into a new
        // HashSet before being handed to CoreApi.
        if (isRunning()) {

            if (!devices.isEmpty()) {
                return coreApi.runDiscoveryOp(Sets.newHashSet(devices));
            }

        } else {
            log.warn("[discover] Cannot discover devices, '{}' service is stopped", getName());
        }

        return null;
    }

    /**
     * Asynchronous variant of {@link #discover(Collection)}.
     */
    @Override
    @Async
    public ListenableFuture<DiscoveryOperation> discoveryAsync(final Collection<DeviceEntity> devices) {
        // Wraps the result of discover, which may be null, in an already completed future. It runs
        // on Spring's async executor when invoked through the Spring proxy.
        return AsyncResult.forValue(this.discover(devices));
    }

    @Override
    public BackupOperation backup(final Collection<DeviceEntity> devices) {
        log.debug("[backup] Requesting backup with '{}' device(s)", devices.size());

        // Same rules as discover: null when stopped or when no devices are given, and a copied set
        // is handed to CoreApi.
        if (isRunning()) {
            if (!devices.isEmpty()) {
                return coreApi.runBackupOp(Sets.newHashSet(devices));
            }
        } else {
            log.warn("[backup] Cannot backup devices, '{}' service is stopped", getName());
        }

        return null;
    }

    @Override
    public DiscoveryOperation discoverAndBackup(final Collection<DeviceEntity> devices) {
        log.debug("[discoverAndBackup] Requesting discovery & backup with '{}' device(s)", devices.size());

        if (isRunning()) {

            if (!devices.isEmpty()) {
                // Returns the discovery operation of the combined run; the same stopped and empty
                // checks as discover decide when null comes back.
                return coreApi.runDiscoveryAndBackupOps(Sets.newHashSet(devices));
            }

        } else {
            log.warn("[discoverAndBackup] Cannot discover and backup devices, '{}' service is stopped", getName());
        }

        return null;
    }

    /**
     * Asynchronous variant of {@link #discoverAndBackup(Collection)}.
     */
    @Override
    @Async
    public ListenableFuture<DiscoveryOperation> discoverAndBackupAsync(final Collection<DeviceEntity> devices) {
        // Completed future around discoverAndBackup's result, which may be null.
        return AsyncResult.forValue(this.discoverAndBackup(devices));
    }

    @Override
    @Async
    public void discoverUnDiscoveredAsync() {
        log.debug("[discoverUnDiscoveredAsync] Requesting discovery with all undiscovered devices");
        //discover all undiscovered
        final Set<DeviceEntity> devices = deviceRepo.findAllUndiscoveredAndManagedDevices();
        discover(devices);
    }

    @Override
    @Async
    public void backupAllDiscoveredAsync() {
        log.debug("[backupAllDiscoveredAsync] Requesting backup with all discovered devices");
        //backup all discovered
        final Set<DeviceEntity> devices = deviceRepo.findAllDiscoveredAndManagedDevices();
        // backup applies the same running and non-empty checks, and its result is not kept.
        backup(devices);
    }

    @Override
    public CoreApi getCoreApi() {
        return coreApi;
    }
}
