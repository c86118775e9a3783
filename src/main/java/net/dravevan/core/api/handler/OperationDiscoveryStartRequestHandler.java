package net.dravevan.core.api.handler;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.CoreProperties;
import net.dravevan.core.api.Job;
import net.dravevan.core.api.JobExecutors;
import net.dravevan.core.api.job.DiscoveryJob;
import net.dravevan.core.api.registry.JobKey;
import net.dravevan.core.api.registry.JobRegistry;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.discovery.DiscoveryData;
import net.dravevan.core.service.discovery.DiscoveryService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.TaskRejectedException;

import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.operation.discovery.OperationDiscoveryStartRequest;
import software.pritanor.core_api.operation.discovery.data.DeviceDto;

/**
 * Handler for the {@link OperationDiscoveryStartRequest} request: one {@link DiscoveryJob} a
 * device. What is bound to a device replaces the request's common credentials, passwords and
 * connectors.
 */
public class OperationDiscoveryStartRequestHandler extends AbstractOpStartRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(OperationDiscoveryStartRequestHandler.class);

    private final CoreProperties coreProperties;
    private final JobRegistry jobRegistry;
    private final ResponseSender responseSender;
    private final JobExecutors jobExecutors;
    private final DiscoveryService discoveryService;

    @Builder
    public OperationDiscoveryStartRequestHandler(@NonNull CoreProperties coreProperties, @NonNull JobRegistry jobRegistry, @NonNull ResponseSender responseSender,
                                                 @NonNull JobExecutors jobExecutors, @NonNull DiscoveryService discoveryService) {
        super(responseSender);
        this.coreProperties = coreProperties;
        this.jobRegistry = jobRegistry;
        this.responseSender = responseSender;
        this.jobExecutors = jobExecutors;
        this.discoveryService = discoveryService;
    }

    public void handleRequest(OperationDiscoveryStartRequest request) {
        log.debug("Handling discovery operation request '{}'", request.getDevices().size());

        if (coreProperties.isDiscoveryDisabled()) {
            final Set<String> deniedJobs = request.getDevices().stream().map(DeviceDto::getUuid).collect(Collectors.toSet());
            sendOperationStartResponse(request.getOpId(), request.getZoneId(), Collections.emptySet(), Collections.emptySet(), deniedJobs);
            return;
        }

        final CliProperties cliProperties = createCliProperties(coreProperties, request.getConnectionOptions());
        final JobRegistration registration = new JobRegistration();
        for (DeviceDto device : request.getDevices()) {
            final Job job = DiscoveryJob.builder()
                    .jobKey(JobKey.getInstance(request.getOpId(), request.getZoneId(), device.getUuid()))
                    .jobRegistry(jobRegistry)
                    .responseSender(responseSender)
                    .discoveryData(toDiscoveryData(request, device))
                    .cliProperties(cliProperties)
                    .discoveryService(discoveryService)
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

    private DiscoveryData toDiscoveryData(OperationDiscoveryStartRequest request, DeviceDto device) {
        return DiscoveryData.builder()
                .deviceUuid(device.getUuid())
                .address(device.getAddress())
                .connectorConfigs(device.getTaggedConnectorConfigs() != null ? device.getTaggedConnectorConfigs() : request.getCommonConnectorConfigs())
                .credentials(device.getBoundCredential() != null ? Collections.singleton(device.getBoundCredential())
                        : new LinkedHashSet<>(request.getCommonCredentials()))
                .enablePasswords(device.getBoundEnablePassword() != null ? Collections.singleton(device.getBoundEnablePassword())
                        : request.getCliModeChangePasswords())
                .configurePasswords(device.getBoundConfigurePassword() != null ? Collections.singleton(device.getBoundConfigurePassword())
                        : request.getCliModeChangePasswords())
                .netxmsProxyData(request.getNetxmsProxyData())
                .build();
    }
}
