/*
 * Keeps the schedules attached to scan presets and runs them as NETWORK_SCAN jobs while the
 * service is started, and forwards manual scan start, stop and state requests to CoreApi. doInit
 * fills the schedule set from every preset the repository returns with a non-null schedule,
 * doStart registers one job per schedule and doStop unregisters them. doStart, doStop, addSchedule
 * and removeSchedule synchronize on the instance, so set changes do not interleave with the loops
 * that register or unregister jobs. The manual calls act only while running and otherwise log a
 * warning.
 */
package net.dravevan.business.core.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.database.repository.ScanPresetRepository;
import net.dravevan.business.database.repository.ScheduleRepository;
import net.dravevan.business.scheduler.Scheduler;
import net.dravevan.business.scheduler.UserJobType;
import net.dravevan.dto.NetworkScanOperationState;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.schema.Schedule;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
public class InternalNetworkScanService extends AbstractGroupService {

    public static final String SERVICE_NAME = "Network scan";

    private final CoreApi coreApi;
    private final Scheduler scheduler;
    private final ScanPresetRepository scanPresetRepo;
    private final ScheduleRepository scheduleRepo;

    /**
     * Several presets may share a schedule; the set holds it once, so it gets a single job.
     */
    private Set<Schedule> schedules = new HashSet<>();

    public InternalNetworkScanService(@NonNull ApplicationContext appContext,
                                      @NonNull Scheduler scheduler,
                                      @NonNull CoreApi coreApi,
                                      @NonNull ScanPresetRepository scanPresetRepo,
                                      @NonNull ScheduleRepository scheduleRepo) {
        super(appContext);

        this.coreApi = coreApi;
        this.scheduler = scheduler;
        this.scanPresetRepo = scanPresetRepo;
        this.scheduleRepo = scheduleRepo;
    }

    @Override
    @Transactional
    protected void doInit() throws ServiceInitException {
        try {
            log.debug("[init] Initializing '{}' service", getName());

            Collection<ScanPreset> scheduledConfigs = scanPresetRepo.findAllByScheduleIsNotNull();

            // Example: three presets where two share one schedule give a config count of 3 and,
            // with equal schedules collapsing in the set, 2 schedules.
            scheduledConfigs.forEach(config -> schedules.add(config.getSchedule()));

            log.debug("[init] Service '{}' initialized. Found '{}' schedules with config count '{}'",
                    getName(), schedules.size(), scheduledConfigs.size());
        } catch (Exception ex) {
            // Every failure, including one from the repository query, is wrapped in
            // ServiceInitException with its message and cause.
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    @Override
    protected synchronized boolean doStart() {
        for (Schedule schedule : schedules) {
            scheduler.scheduleJob(UserJobType.NETWORK_SCAN, schedule, getDataMap());
        }

        log.debug("[start] '{}' service started", getName());
        return true;
    }

    @Override
    protected synchronized void doStop() {
        for (Schedule schedule : schedules) {
            scheduler.unscheduleJob(UserJobType.NETWORK_SCAN, schedule);
        }

        log.debug("[stop] '{}' service stopped", getName());
    }

    /**
     * Dependencies passed with each NETWORK_SCAN job under the keys "scanPresetRepo", "coreApi",
     * "scheduleRepo" and "group".
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("scanPresetRepo", scanPresetRepo);
        map.put("coreApi", coreApi);
        map.put("scheduleRepo", scheduleRepo);
        map.put("group", getGroup());

        return map;
    }

    public synchronized void addSchedule(Schedule schedule) {
        // Set.add returns false for a schedule already held, which both detects the duplicate and
        // avoids scheduling a second job in one step.
        if (!schedules.add(schedule)) {
            return;
        }

        log.debug("[addSchedule] Schedule added. '{}'. Current schedules = '{}'", schedule, Arrays.toString(schedules.toArray()));

        // When stopped the schedule only joins the set and is registered at the next doStart.
        if (isRunning()) {
            scheduler.scheduleJob(UserJobType.NETWORK_SCAN, schedule, getDataMap());
        }
    }

    public synchronized void removeSchedule(Schedule schedule) {
        // Removal of a schedule not in the set returns false and the method leaves the Scheduler
        // untouched.
        if (!schedules.remove(schedule)) {
            return;
        }
        log.debug("[removeSchedule] Schedule removed. '{}'. Current schedules = '{}'", schedule, Arrays.toString(schedules.toArray()));

        if (isRunning()) {
            scheduler.unscheduleJob(UserJobType.NETWORK_SCAN, schedule);
        }
    }

    public void runScan(ScanPreset preset, ExecutorInfo executorInfo) {
        if (isRunning()) {
            coreApi.runNetworkScanOp(preset, executorInfo);
        } else {
            log.warn("[runScan] Cannot run network scan, '{}' service is stopped", getName());
        }
    }

    public boolean stopScan(ScanPreset preset) {
        // True only means the cancel request was handed to operation management while running; it
        // does not show that a scan for the preset was active.
        if (isRunning()) {
            coreApi.getOpManagement().cancelNetworkScanOperation(preset);
            return true;
        }

        log.warn("[stopScan] Cannot stop network scan, '{}' service is stopped", getName());
        return false;
    }

    public NetworkScanOperationState getScanState(ScanPreset preset) {
        // Callers get null when the service is stopped, so a null state here does not come from
        // operation management.
        if (isRunning()) {
            return coreApi.getOpManagement().getNetworkScanOperationState(preset);
        }

        log.warn("[getScanState] Cannot return network scan state, '{}' service is stopped", getName());
        return null;
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }

}
