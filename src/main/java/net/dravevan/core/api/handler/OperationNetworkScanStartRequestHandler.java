package net.dravevan.core.api.handler;

import java.util.Collections;
import java.util.HashSet;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.CoreProperties;
import net.dravevan.core.api.Job;
import net.dravevan.core.api.JobExecutors;
import net.dravevan.core.api.job.ScanJob;
import net.dravevan.core.api.registry.JobKey;
import net.dravevan.core.api.registry.JobRegistry;
import net.dravevan.core.service.scan.ScanData;
import net.dravevan.core.service.scan.ScanService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.TaskRejectedException;

import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.operation.scan.OperationNetworkScanStartRequest;

/**
 * Handler for the {@link OperationNetworkScanStartRequest} request: one {@link ScanJob} an address.
 */
public class OperationNetworkScanStartRequestHandler extends AbstractOpStartRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(OperationNetworkScanStartRequestHandler.class);

    private final CoreProperties coreProperties;
    private final JobRegistry jobRegistry;
    private final ResponseSender responseSender;
    private final JobExecutors jobExecutors;
    private final ScanService scanService;

    @Builder
    public OperationNetworkScanStartRequestHandler(@NonNull CoreProperties coreProperties, @NonNull JobRegistry jobRegistry, @NonNull ResponseSender responseSender,
                                                   @NonNull JobExecutors jobExecutors, @NonNull ScanService scanService) {
        super(responseSender);
        this.coreProperties = coreProperties;
        this.jobRegistry = jobRegistry;
        this.responseSender = responseSender;
        this.jobExecutors = jobExecutors;
        this.scanService = scanService;
    }

    public void handleRequest(OperationNetworkScanStartRequest request) {
        log.debug("Handling network scan operation request '{}'", request.getScanTargets().size());

        if (coreProperties.isScanDisabled()) {
            sendOperationStartResponse(request.getOpId(), request.getZoneId(), Collections.emptySet(), Collections.emptySet(),
                    new HashSet<>(request.getScanTargets()));
            return;
        }

        final JobRegistration registration = new JobRegistration();
        for (String address : request.getScanTargets()) {
            final Job job = ScanJob.builder()
                    .jobKey(JobKey.getInstance(request.getOpId(), request.getZoneId(), address))
                    .jobRegistry(jobRegistry)
                    .responseSender(responseSender)
                    .scanData(ScanData.builder()
                            .address(address)
                            .scanPresetId(request.getScanPresetId())
                            .connectorConfigs(request.getConnectorConfigs())
                            .build())
                    .scanService(scanService)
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
