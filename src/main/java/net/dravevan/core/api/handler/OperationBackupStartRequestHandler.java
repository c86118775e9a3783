package net.dravevan.core.api.handler;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.CoreProperties;
import net.dravevan.core.api.Job;
import net.dravevan.core.api.JobExecutors;
import net.dravevan.core.api.job.BackupJob;
import net.dravevan.core.api.registry.JobKey;
import net.dravevan.core.api.registry.JobRegistry;
import net.dravevan.core.service.backup.BackupData;
import net.dravevan.core.service.backup.BackupService;
import net.dravevan.core.service.connection.CliProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.TaskRejectedException;

import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.DeviceDto;
import software.pritanor.core_api.operation.backup.OperationBackupStartRequest;

/**
 * Handler for the {@link OperationBackupStartRequest} request: one {@link BackupJob} a device, over
 * its safest connection.
 */
public class OperationBackupStartRequestHandler extends AbstractOpStartRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(OperationBackupStartRequestHandler.class);

    private final CoreProperties coreProperties;
    private final JobRegistry jobRegistry;
    private final ResponseSender responseSender;
    private final JobExecutors jobExecutors;
    private final BackupService backupService;

    @Builder
    public OperationBackupStartRequestHandler(@NonNull CoreProperties coreProperties, @NonNull JobRegistry jobRegistry, @NonNull ResponseSender responseSender,
                                              @NonNull JobExecutors jobExecutors, @NonNull BackupService backupService) {
        super(responseSender);
        this.coreProperties = coreProperties;
        this.jobRegistry = jobRegistry;
        this.responseSender = responseSender;
        this.jobExecutors = jobExecutors;
        this.backupService = backupService;
    }

    public void handleRequest(OperationBackupStartRequest request) {
        log.debug("Handling backup operation request '{}'", request.getDevices().size());

        if (coreProperties.isBackupDisabled()) {
            final Set<String> deniedJobs = request.getDevices().stream().map(DeviceDto::getUuid).collect(Collectors.toSet());
            sendOperationStartResponse(request.getOpId(), request.getZoneId(), Collections.emptySet(), Collections.emptySet(), deniedJobs);
            return;
        }

        final CliProperties cliProperties = createCliProperties(coreProperties, request.getConnectionOptions());
        final JobRegistration registration = new JobRegistration();
        for (DeviceDto device : request.getDevices()) {
            final Connection connection = getMostSafeConnection(device.getConnections());
            final BackupData backupData = BackupData.builder()
                    .deviceUuid(device.getUuid())
                    .address(device.getAddress())
                    .port(connection.getPort().getPortNumber())
                    .connectorType(connection.getConnectorType())
                    .deviceType(device.getDeviceType())
                    .credentials(connection.getCredentials() == null ? null : connection.getCredentials().normalizeCredential())
                    .enablePassword(connection.getEnablePassword())
                    .configurePassword(connection.getConfigurePassword())
                    .stripSensitiveData(device.isStripSensitiveData())
                    .netxmsProxyData(request.getNetxmsProxyData())
                    .build();
            final Job job = BackupJob.builder()
                    .jobKey(JobKey.getInstance(request.getOpId(), request.getZoneId(), device.getUuid()))
                    .jobRegistry(jobRegistry)
                    .responseSender(responseSender)
                    .backupData(backupData)
                    .cliProperties(cliProperties)
                    .backupService(backupService)
                    .build();
            if (jobRegistry.registerJob(job)) {
                registration.accepted(job);
            } else {
                registration.rejected(job);
            }
        }

        for (Job job : registration.getAcceptedJobs()) {
            try {
                jobExecutors.submitJob(job);
            } catch (TaskRejectedException e) {
                jobRegistry.remove(job.getKey());
                registration.rejected(job);
            }
        }

        sendOperationStartResponse(request.getOpId(), request.getZoneId(), registration.getAcceptedJobIds(), registration.getRejectedJobIds(),
                Collections.emptySet());
    }
}
