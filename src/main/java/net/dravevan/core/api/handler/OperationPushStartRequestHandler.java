/*
 * Turns a push operation start request into push jobs, registers and submits them, and reports the
 * outcome. handleRequest either denies every device when push is disabled in the core properties,
 * or runs startOperation. startOperation normalizes the request credential, expands the request
 * into PushData, builds and registers a PushJob for each, then submits the registered jobs to the
 * executors. Each path ends with one operation start response carrying accepted, rejected and
 * denied ids. The registry, response sender and push service are handed on to every created job.
 */
package net.dravevan.core.api.handler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.core.CoreProperties;
import net.dravevan.core.api.Job;
import net.dravevan.core.api.JobExecutors;
import net.dravevan.core.api.job.PushJob;
import net.dravevan.core.api.registry.JobKey;
import net.dravevan.core.api.registry.JobRegistry;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.push.CliConfigPushService;
import net.dravevan.core.service.push.PushData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.task.TaskRejectedException;

import software.pritanor.core_api.ResponseSender;
import software.pritanor.core_api.data.Connection;
import software.pritanor.core_api.data.DeviceDto;
import software.pritanor.core_api.operation.push.OperationPushStartRequest;

/**
 * Handler for the {@link OperationPushStartRequest} request.
 * <p>
 * The {@link OperationPushStartRequest} is the request for push requests
 */
public class OperationPushStartRequestHandler extends AbstractOpStartRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(OperationPushStartRequestHandler.class);

    /**
     * Its push-disabled flag chooses between deny and start, and it is also the base for the
     * CliProperties built for each request.
     */
    @NonNull
    private final CoreProperties coreProperties;
    /**
     * Jobs are registered here before submission and removed again if the executor rejects them;
     * the same registry is handed to every PushJob.
     */
    @NonNull
    private final JobRegistry jobRegistry;

    @NonNull
    private final ResponseSender responseSender;
    @NonNull
    private final JobExecutors jobExecutors;
    @NonNull
    private final CliConfigPushService cliConfigPushService;

    @Builder
    public OperationPushStartRequestHandler(@NonNull CoreProperties coreProperties, @NonNull JobRegistry jobRegistry, @NonNull ResponseSender responseSender, @NonNull JobExecutors jobExecutors, @NonNull CliConfigPushService cliConfigPushService) {
        // The sender is passed to the base class and also kept in a field here so each PushJob
        // gets it.
        super(responseSender);
        this.coreProperties = coreProperties;
        this.jobRegistry = jobRegistry;
        this.responseSender = responseSender;
        this.jobExecutors = jobExecutors;
        this.cliConfigPushService = cliConfigPushService;
    }

    public void handleRequest(OperationPushStartRequest request) {

        log.debug("Handling push operation request '{}'", request.size());

        if (coreProperties.isPushDisabled()) {
            denyOperation(request);
        } else {
            startOperation(request);
        }
    }

    private void denyOperation(OperationPushStartRequest request) {
        log.debug("Denying push operation request");

        // Denied ids come from getDevices, not from the command-to-device map used when starting;
        // collecting into a set drops a device listed twice.
        var deniedJobs = request.getDevices().stream()
                .map(DeviceDto::getUuid)
                .collect(Collectors.toSet());

        sendOperationStartResponse(request.getOpId(), request.getZoneId(), Collections.emptySet(), Collections.emptySet(), deniedJobs);
    }

    private void startOperation(OperationPushStartRequest request) {
        log.debug("Processing push operation request");

        // Must run before dissembleRequest, so the request credential copied into each PushData
        // has already had normalizeCredential called on it.
        normalizeCredentials(request);
        Set<PushData> pushDataSet = dissembleRequest(request);
        JobRegistration jobRegistration = createAndRegisterJobs(pushDataSet, request);

        log.debug("Registered '{}' job(s) ", jobRegistration.getAcceptedJobs().size());
        log.debug("Submitting job(s) for execution");

        // Only jobs that registered are submitted; those rejected at registration never reach an
        // executor.
        for (Job job : jobRegistration.getAcceptedJobs()) {
            try {
                jobExecutors.submitJob(job);
            } catch (TaskRejectedException e) {
                // The key is freed so the registry does not keep a job that will never run, and
                // the job is recorded as rejected for the response.
                jobRegistry.remove(job.getKey());
                jobRegistration.rejected(job);
            }
        }

        log.debug("Sending operation start response");
        // Denied ids are empty on this path because push is enabled.
        sendOperationStartResponse(request.getOpId(), request.getZoneId(), jobRegistration.getAcceptedJobIds(), jobRegistration.getRejectedJobIds(), Collections.emptySet());
    }

    private void normalizeCredentials(OperationPushStartRequest request) {
        // The credential is optional; when it is null nothing is normalized here and each device
        // falls back to its connection credentials in overridePushData. getPushAdvancedSettings
        // itself must not be null.
        if (request.getPushAdvancedSettings().getCredential() != null) {
            request.getPushAdvancedSettings().getCredential().normalizeCredential();
        }
    }

    /**
     * Dissemble the {@link OperationPushStartRequest} into a set of {@link PushData}
     *
     * @param req incoming push request
     * @return set of push data
     */
    private Set<PushData> dissembleRequest(OperationPushStartRequest req) {
        Set<PushData> pushDataSet = new HashSet<>();
        // Builds one PushData per device under each command entry: commands A mapped to devices d1
        // and d2, plus commands B mapped to d1, yields three entries. Two of them carry d1, and
        // since createJob builds the key only from op id, zone id and device uuid, those two share
        // a JobKey.
        for (var commandToDevices : req.getCommandToDevices().entrySet()) {
            for (DeviceDto deviceDto : commandToDevices.getValue()) {
                // The chosen connection supplies the connector type, the port number and the
                // fallback credentials and passwords.
                Connection connection = getMostSafeConnection(deviceDto.getConnections());

                PushData.PushDataBuilder pushDataBuilder = PushData.builder();
                pushDataBuilder
                        .pushPresetId(req.getPushPresetId())
                        .connectorType(connection.getConnectorType())
                        .deviceUuid(deviceDto.getUuid())
                        .address(deviceDto.getAddress())
                        .port(connection.getPort().getPortNumber())
                        .deviceType(deviceDto.getDeviceType())
                        .requiresEnableMode(req.getRequireEnableMode())
                        .requiresConfigureMode(req.getRequireConfigureMode())
                        .commands(commandToDevices.getKey())
                        .timeout(req.getPushAdvancedSettings().getTimeout())
                        .promptMatchingMode(req.getPushAdvancedSettings().getPromptMatchingMode())
                        .netxmsProxyData(req.getNetxmsProxyData());

                // Runs after the common fields, so the credential and password fields are set here
                // and nowhere else.
                overridePushData(req, connection, pushDataBuilder);

                pushDataSet.add(pushDataBuilder.build());
            }
        }
        return pushDataSet;
    }

    private void overridePushData(OperationPushStartRequest req, Connection connection, PushData.PushDataBuilder pushDataBuilder) {
        // Each field prefers the request's advanced setting and falls back to the connection only
        // when that setting is null. For example, a request with an enable password but no
        // credential uses the connection's credentials, normalized, together with the request's
        // enable password.
        pushDataBuilder
                .credentials(req.getPushAdvancedSettings().getCredential() == null ? connection.getCredentials().normalizeCredential() : req.getPushAdvancedSettings().getCredential())
                .enablePassword(req.getPushAdvancedSettings().getEnablePassword() == null ? connection.getEnablePassword() : req.getPushAdvancedSettings().getEnablePassword())
                .configurePassword(req.getPushAdvancedSettings().getConfigurePassword() == null ? connection.getConfigurePassword() : req.getPushAdvancedSettings().getConfigurePassword());
    }

    /**
     * Create {@link PushJob}s for provided set of {@link PushData} and register them by {@link JobRegistry},<br>
     *
     * @param jobDataSet job data
     */
    private JobRegistration createAndRegisterJobs(Set<PushData> jobDataSet, OperationPushStartRequest request) {

        log.debug("Creating and registering job(s)");

        // Built once per request and shared by every job created from it.
        CliProperties cliProperties = createCliProperties(coreProperties, request.getConnectionOptions());
        JobRegistration registration = new JobRegistration();

        for (PushData jobData : jobDataSet) {
            Job job = createJob(request, jobData, cliProperties);

            // A false result marks the job rejected, so it is never submitted but is still listed
            // in the response.
            boolean registered = jobRegistry.registerJob(job);
            if (registered)
                registration.accepted(job);
            else
                registration.rejected(job);
        }

        return registration;
    }

    private PushJob createJob(OperationPushStartRequest request, PushData data, CliProperties cliProperties) {

        // The key holds no command data, so it identifies a job by operation, zone and device
        // alone.
        JobKey jobKey = JobKey.getInstance(request.getOpId(), request.getZoneId(), data.getDeviceUuid());

        return PushJob.builder()
                .jobKey(jobKey)
                .jobRegistry(jobRegistry)
                .responseSender(responseSender)
                .pushData(data)
                .cliProperties(cliProperties)
                .configPushService(cliConfigPushService)
                .build();
    }
}
