/*
 * Startup step that resets runtime state and connects the services once the group is known. It
 * clears the devices' job state and the zones' debug and device-output logging, and a failure in
 * either stops boot with INTERNAL_INITIALIZATION. It gives the group found in the step context
 * under "group" to every group service and applies that group's IPv6 settings. It then runs the
 * data patcher, removes old history when retention is enabled, and opens a core connection per
 * zone. Last, it starts the SSL factory. Exceptions from the middle steps are not caught here, so
 * they must be unchecked and propagate as they are.
 */
package net.dravevan.system.bootstrap.boot.step;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.data.repository.job.sync.import_history_job.ImportHistoryJobRepository;
import net.dravevan._new.application.zone.adapter.persistence.impl.repository.ZoneRepository;
import net.dravevan.business.core.CoreApi;
import net.dravevan.business.core.OpManagement;
import net.dravevan.business.database.repository.DeviceHistoryJobRepository;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.business.database.repository.HistoryJobsRetentionRepository;
import net.dravevan.business.database.repository.NetworkScanHistoryRepository;
import net.dravevan.business.database.repository.PushHistoryRepository;
import net.dravevan.business.database.repository.SystemSettingsRepository;
import net.dravevan.business.database.retention.DataCleaner;
import net.dravevan.business.database.retention.HistoryJobDataCleaner;
import net.dravevan.data.schema.system.GroupEntity;
import net.dravevan.data.schema.job.HistoryJobsRetention;
import net.dravevan.ssl.SslFactoryProvider;
import net.dravevan.ssl.context.SslCertificateException;
import net.dravevan.system.bootstrap.AbstractStep;
import net.dravevan.system.bootstrap.StepException;
import net.dravevan.system.bootstrap.boot.patch.DataPatcher;
import net.dravevan.system.service.ServiceRegistry;
import net.dravevan.unsorted.ApplicationName;
import net.dravevan.unsorted.ErrorCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes internal services.
 */
@RequiredArgsConstructor
public class InternalInitialization extends AbstractStep {

    private static final Logger log = LoggerFactory.getLogger(InternalInitialization.class);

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
    private final NetworkScanHistoryRepository scanHistoryRepo;
    @NonNull
    private final PushHistoryRepository pushHistoryRepo;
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
        // An earlier step must have stored the group under "group". A missing entry yields null
        // here.
        GroupEntity group = (GroupEntity) getContext().get("group");

        // Any exception is caught here, not only checked ones, and it is turned into a
        // StepException with a fixed message and code.
        try {
            this.deviceRepo.updateDevicesStateToNone();
        } catch (Exception e) {
            log.error("Failed to reset devices job type", e);
            setStepFailed(ErrorCode.INTERNAL_INITIALIZATION);
            throw new StepException("Failed to configure Dravevan", e, ErrorCode.INTERNAL_INITIALIZATION);
        }

        try {
            this.zoneRepo.disableDebugModeAndDeviceOutputLogging();
        } catch (Exception e) {
            log.error("Failed to reset zone(s) debug mode and device output logging", e);
            setStepFailed(ErrorCode.INTERNAL_INITIALIZATION);
            throw new StepException("Failed to configure Dravevan", e, ErrorCode.INTERNAL_INITIALIZATION);
        }

        // Each registered group service receives the same group instance from the context.
        this.serviceRegistry.getGroupServices().forEach(groupService -> groupService.setGroup(group));

        this.systemSettingsRepo.findByGroup(group)
                .applyIpv6Settings();

        this.dataPatcher.patch();

        // The retention settings decide whether cleanup runs at all. When it is disabled, no
        // history is touched.
        HistoryJobsRetention retention = this.jobRetentionRepo.getRetention();
        if (retention.isEnabled()) {
            // A single cleaner covers four history stores: device jobs, imports, network scans and
            // pushes. It applies the same retention object to all of them.
            DataCleaner<HistoryJobsRetention> dataCleaner = HistoryJobDataCleaner.builder()
                            .deviceHistoryJobRepo(this.deviceHistoryJobRepo)
                            .importHistoryJobRepo(this.importHistoryJobRepo)
                            .scanHistoryRepo(this.scanHistoryRepo)
                            .pushHistoryRepo(this.pushHistoryRepo)
                            .build();

            dataCleaner.cleanUpData(retention);
        }

        log.debug("Creating core connection(s) for zone(s)");
        OpManagement opManagement = this.coreApi.getOpManagement();
        // One connection is created per zone returned by findAll, so with no zones no connection
        // is opened.
        this.zoneRepo.findAll()
                .forEach(opManagement::createConnection);

        try {
            this.sslFactoryProvider.init();
        } catch (SslCertificateException e) {
            log.error("External certificate validation failed. Reason = '{}'", e.getMessage());
            // The step is marked failed with the exception itself, and the StepException wraps it
            // without an explicit error code.
            setStepFailed(e);
            throw new StepException(e);
        }

        log.info("Internal initialization completed");
        setStepSucceed();
    }

}
