/*
 * Runs one boot step that puts stored state back into a starting condition and readies runtime
 * services, in a fixed order. Device states and zone debug flags are reset, every group service
 * gets the group taken from the shared step context, and IPv6 settings from the stored system
 * settings are applied. Data patches then run, old history jobs are purged when retention is on, a
 * core connection is opened per zone, and the SSL factory is initialized. A failure in the two
 * reset calls or in SSL setup marks the step failed and throws StepException, and success is
 * recorded only after the last call.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.OpManagement;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.unsorted.ErrorCode;
import net.dravevan.data.database.retention.DataCleaner;
import net.dravevan.data.database.retention.HistoryJobDataCleaner;
import net.dravevan.data.repository.device.DeviceRepository;
import net.dravevan.data.repository.device.device_history_job.DeviceHistoryJobRepository;
import net.dravevan.data.repository.job.push.history_job.PushHistoryJobRepository;
import net.dravevan.data.repository.job.retention.HistoryJobsRetentionRepository;
import net.dravevan.data.repository.job.scan.history_job.ScanHistoryJobRepository;
import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan.data.repository.system.settings.SystemSettingsRepository;
import net.dravevan.data.repository.zone.ZoneRepository;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.system.SystemSettings;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.patch.DataPatcher;
import net.dravevan.system.service.ServiceRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.dravevan.ssl.SslFactoryProvider;
import net.dravevan.ssl.context.SslCertificateException;

/**
 * Initialize internal services, patch data and prepare core connection(s) for all zones
 */
@RequiredArgsConstructor
public class InternalInitializationBootStep extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(InternalInitializationBootStep.class);

    @NonNull
    private final SslFactoryProvider sslFactoryProvider;

    @NonNull
    private final CoreApi coreApi;

    @NonNull
    private final ServiceRegistry serviceRegistry;

    @NonNull
    private final DataPatcher dataPatcher;

    @NonNull
    private final DeviceRepository deviceRepo;

    @NonNull
    private final SystemSettingsRepository systemSettingsRepo;

    @NonNull
    private final DeviceHistoryJobRepository deviceHistoryJobRepo;

    @NonNull
    private final ImportHistoryJobRepository importHistoryJobRepo;

    @NonNull
    private final ScanHistoryJobRepository scanHistoryRepo;

    @NonNull
    private final PushHistoryJobRepository pushHistoryRepo;

    @NonNull
    private final HistoryJobsRetentionRepository jobRetentionRepo;

    @NonNull
    private final ZoneRepository zoneRepo;

    @Override
    public String getStepNameI18Key() {
        return String.format("Configuring %s", ApplicationName.VALUE);
    }

    @Override
    public void run() throws StepException {
        log.info("Initializing internal services");

        // The "group" entry must have been put into the shared context by an earlier step; a value
        // of another type makes this cast throw ClassCastException.
        GroupEntity group = (GroupEntity) getContext()
                .get("group");

        try {
            deviceRepo.updateDevicesStateToNone();
        } catch (Exception e) {
            log.error("Failed to reset devices job type", e);

            // The failure is recorded on the step before the StepException leaves run, with the
            // same error code as the exception.
            setStepFailed(ErrorCode.INTERNAL_INITIALIZATION);

            throw new StepException("Failed to configure Dravevan", e, ErrorCode.INTERNAL_INITIALIZATION);
        }

        // reset zone(s) debug mode and device output logging
        try {
            zoneRepo.disableDebugModeAndDeviceOutputLogging();
        } catch (Exception e) {
            log.error("Failed to reset zone(s) debug mode and device output logging", e);

            setStepFailed(ErrorCode.INTERNAL_INITIALIZATION);

            throw new StepException("Failed to configure Dravevan", e, ErrorCode.INTERNAL_INITIALIZATION);
        }

        //init group services
        serviceRegistry.getGroupServices()
                .forEach(groupService -> groupService.setGroup(group));

        // Takes the oldest settings row by creation time; with no row, a StepException wrapping
        // IllegalStateException is thrown and no failure code is set on the step.
        SystemSettings systemSettings = systemSettingsRepo.findFirstByOrderByCreateTimeAsc().orElseThrow(
                () -> new StepException(new IllegalStateException("System settings not found"))
        );

        systemSettings.applyIpv6Settings();

        dataPatcher.patch();

        HistoryJobsRetention retention = jobRetentionRepo.getRetention();
        // Purging is skipped entirely when retention is disabled; when enabled, one cleaner
        // covering device, import, scan and push history jobs receives the retention settings.
        if(retention.isEnabled()){
            DataCleaner<HistoryJobsRetention> dataCleaner = HistoryJobDataCleaner.builder()
                    .deviceHistoryJobRepo(deviceHistoryJobRepo)
                    .importHistoryJobRepo(importHistoryJobRepo)
                    .scanHistoryRepo(scanHistoryRepo)
                    .pushHistoryRepo(pushHistoryRepo)
                    .build();
            dataCleaner.cleanUpData(retention);
        }

        log.debug("Creating core connection(s) for zone(s)");
        OpManagement opManagement = coreApi.getOpManagement();
        // One connection is requested per stored zone, so zero zones means no connections and no
        // error.
        zoneRepo.findAll().forEach(opManagement::createConnection);

        try {
            sslFactoryProvider.init();
        } catch (SslCertificateException e) {
            log.error("External certificate validation failed. Reason = '{}'", e.getMessage());
            // Unlike the reset failures, the step is failed with the certificate exception itself
            // rather than an ErrorCode.
            setStepFailed(e);
            throw new StepException(e);
        }

        log.info("Internal initialization completed");

        // Reached only when every earlier call returned normally.
        setStepSucceed();
    }
}
