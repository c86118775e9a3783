/*
 * Schedules and runs network scans driven by scan presets. doInit collects the schedules
 * referenced by presets, and doStart and doStop register or remove one NETWORK_SCAN job per
 * schedule. addSchedule and removeSchedule keep the scheduler in step while the service is
 * running. doStart, doStop, addSchedule and removeSchedule are synchronized on the instance, so
 * they do not interleave with each other. Running a scan, stopping one and reading its state go to
 * CoreApi and are refused with a warning when the service is stopped.
 */
package net.dravevan.system.service.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.ExecutorInfo;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.quartz.UserJobType;
import net.dravevan.data.repository.job.scan.preset.ScanPresetRepository;
import net.dravevan.data.repository.schedule.ScheduleRepository;
import net.dravevan.data.schema.job.scan.ScanPreset;
import net.dravevan.data.schema.schedule.ScheduleEntity;
import net.dravevan.dto.NetworkScanOperationState;
import net.dravevan.system.service.AbstractGroupService;
import net.dravevan.system.service.ServiceInitException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;

import software.pritanor.scheduler.Scheduler;

public class InternalNetworkScanService extends AbstractGroupService {

    private static final Logger log = LoggerFactory.getLogger(InternalNetworkScanService.class);
    public static final String SERVICE_NAME = "Network scan";

    private final CoreApi coreApi;
    private final Scheduler scheduler;
    private final ScanPresetRepository scanPresetRepo;
    private final ScheduleRepository scheduleRepo;
    /**
     * Distinct schedules referenced by scan presets. It is changed by doInit and by the
     * synchronized add and remove methods.
     */
    private Set<ScheduleEntity> schedules = new HashSet<>();

    public InternalNetworkScanService(@NonNull final ApplicationContext appContext,
            @NonNull final Scheduler scheduler,
            @NonNull final CoreApi coreApi,
            @NonNull final ScanPresetRepository scanPresetRepo,
            @NonNull final ScheduleRepository scheduleRepo) {
        super(appContext);
        this.coreApi = coreApi;
        this.scheduler = scheduler;
        this.scanPresetRepo = scanPresetRepo;
        this.scheduleRepo = scheduleRepo;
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
            log.debug("[init] Initializing '{}' service", getName());

            // Several presets may share one schedule, and the set collapses them. For example,
            // three presets on two schedules log a schedule count of 2 against a config count of
            // 3.
            final Collection<ScanPreset> scheduledConfigs = scanPresetRepo.findAllByScheduleIsNotNull();

            scheduledConfigs.forEach(config -> {
                schedules.add(config.getSchedule());
            });

            log.debug(
                    "[init] Service '{}' initialized. Found '{}' schedules with config count '{}'",
                    getName(),
                    schedules.size(),
                    scheduledConfigs.size());

        } catch (Exception ex) {
            // Any failure, including repository errors, is rethrown as ServiceInitException
            // carrying the original message and cause.
            log.info("Failed to init service. Reason = '{}'", ex.getMessage());
            throw new ServiceInitException(ex.getMessage(), ex);
        }
    }

    /**
     * {@link AbstractGroupService#doStart()}
     */
    @Override
    protected synchronized boolean doStart() {

        // Each stored schedule gets one NETWORK_SCAN job with its own data map.
        for (ScheduleEntity schedule : schedules) {
            scheduler.scheduleJob(
                    UserJobType.NETWORK_SCAN.getGroup(),
                    UserJobType.NETWORK_SCAN.getJobClass(),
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
    protected synchronized void doStop() {

        // The set is kept so that a later doStart registers the same schedules again.
        for (ScheduleEntity schedule : schedules) {
            scheduler.unscheduleJob(UserJobType.NETWORK_SCAN.getGroup(), schedule);
        }

        log.debug("[stop] '{}' service stopped", getName());
    }

    /**
     * Fresh map per job carrying the scan preset and schedule repositories, CoreApi and the
     * current group.
     */
    private Map<String, Object> getDataMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("scanPresetRepo", scanPresetRepo);
        map.put("coreApi", coreApi);
        map.put("scheduleRepo", scheduleRepo);
        map.put("group", getGroup());

        return map;
    }

    public synchronized void addSchedule(final ScheduleEntity schedule) {

        // Set.add returns false for a schedule already present, which skips both the log line and
        // a second scheduleJob call.
        if (!schedules.add(schedule)) {
            return;
        }

        log.debug("[addSchedule] Schedule added. '{}'. Current schedules = '{}'", schedule,
                Arrays.toString(schedules.toArray()));

        // While stopped, the schedule is only stored and gets picked up by the next doStart.
        if (isRunning()) {
            scheduler.scheduleJob(
                    UserJobType.NETWORK_SCAN.getGroup(),
                    UserJobType.NETWORK_SCAN.getJobClass(),
                    schedule,
                    getDataMap());
        }

    }

    public synchronized void removeSchedule(final ScheduleEntity schedule) {

        // Only a schedule actually removed from the set is logged and unscheduled.
        if (!schedules.remove(schedule)) {
            return;
        }

        log.debug("[removeSchedule] Schedule removed. '{}'. Current schedules = '{}'", schedule,
                Arrays.toString(schedules.toArray()));

        if (isRunning()) {
            scheduler.unscheduleJob(UserJobType.NETWORK_SCAN.getGroup(), schedule);
        }

    }

    public void runScan(final ScanPreset preset, final ExecutorInfo executorInfo) {

        // Not synchronized, so the running check and the CoreApi call are separate, unlocked
        // steps.
        if (isRunning()) {
            coreApi.runNetworkScanOp(preset, executorInfo);
        } else {
            log.warn("[runScan] Cannot run network scan, '{}' service is stopped", getName());
        }
    }

    public boolean stopScan(final ScanPreset preset) {
        if (isRunning()) {
            // Returns true once cancellation has been requested, without checking whether a scan
            // for this preset was active; it returns false only when the service is stopped.
            coreApi.getOpManagement().cancelNetworkScanOperation(preset);
            return true;
        } else {
            log.warn("[stopScan] Cannot stop network scan, '{}' service is stopped", getName());
            return false;
        }
    }

    public NetworkScanOperationState getScanState(final ScanPreset preset) {
        // While stopped, null is returned without querying CoreApi.
        if (isRunning()) {
            return coreApi.getOpManagement().getNetworkScanOperationState(preset);
        } else {
            log.warn("[getScanState] Cannot return network scan state, '{}' service is stopped", getName());
            return null;
        }
    }

    @Override
    public String getName() {
        return SERVICE_NAME;
    }
}
