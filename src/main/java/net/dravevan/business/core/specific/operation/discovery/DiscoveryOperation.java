/*
 * Runs discovery jobs for devices. init hands a whole set of devices to the initializer, and
 * addJob hands over one device, logging any failure instead of throwing it. Device state moves
 * from PREPARING to QUEUED_DISCOVERY to RUNNING_DISCOVERY, and every other state stays unchanged.
 * A denied job becomes a finished message marked OPERATION_DENIED, which is passed to the response
 * handler. After termination, that handler is notified with this operation.
 */
package net.dravevan.business.core.specific.operation.discovery;

import java.time.Instant;
import java.util.Set;
import java.util.UUID;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.core.common.register.RegistrationKey;
import net.dravevan.business.core.common.register.StringRegistrationKey;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.discovery.processor.DiscoveryJobFinishedResponseHandler;
import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.device.DeviceEntity;

import software.pritanor.core_api.operation.JobMetadata;
import software.pritanor.core_api.operation.discovery.DiscoveryJobFinishedMessage;
import software.pritanor.core_api.operation.discovery.DiscoveryJobResult;
import software.pritanor.core_api.operation.discovery.data.AuthenticationError;
import software.pritanor.core_api.operation.discovery.data.AuthenticationResult;
import software.pritanor.core_api.operation.discovery.data.ConnectionError;
import software.pritanor.core_api.operation.discovery.data.ServiceCheckResult;
import software.pritanor.core_api.operation.discovery.data.ServiceConnectResult;

@Getter
public class DiscoveryOperation extends AbstractOperation {

    /**
     * Created once per operation and exposed through the generated getter; no code in this class
     * writes to it.
     */
    private final DiscoveryOperationResult result = new DiscoveryOperationResult();

    private final DiscoveryOperationInitializer initializer;
    private final DiscoveryJobFinishedResponseHandler responseHandler;

    @Builder
    public DiscoveryOperation(@NonNull DiscoveryOperationInitializer initializer, @NonNull DiscoveryJobFinishedResponseHandler responseHandler) {
        // Each instance gets a fresh random UUID string, which getRegistrationKey wraps as its
        // key.
        super(UUID.randomUUID().toString());
        this.initializer = initializer;
        this.responseHandler = responseHandler;
    }

    @Override
    public RegistrationKey getRegistrationKey() {
        return StringRegistrationKey.of(this.uuid);
    }

    @Override
    public boolean isDeviceRelatedOperation() {
        return true;
    }

    @Override
    public DeviceState resolveNextDeviceState(DeviceState currentState) {
        log.trace("Resolving next device state, from '{}'", currentState);
        DeviceState nextState;
        // Trace: PREPARING gives QUEUED_DISCOVERY, calling again gives RUNNING_DISCOVERY, and a
        // third call returns RUNNING_DISCOVERY through the default branch. A null currentState
        // throws NullPointerException at the switch.
        switch (currentState) {
            case PREPARING:
                nextState = DeviceState.QUEUED_DISCOVERY;
                break;
            case QUEUED_DISCOVERY:
                nextState = DeviceState.RUNNING_DISCOVERY;
                break;
            default:
                nextState = currentState;
        }
        log.trace("Next device state resolved to '{}'", nextState);
        return nextState;
    }

    @Override
    public void handleDeniedJob(String job, String zoneUuid) {

        JobMetadata metadata = new JobMetadata();
        metadata.setStartTime(Instant.now().getEpochSecond());
        // The start time is the current epoch second, and the duration is set to -1 because the
        // denied job never ran.
        metadata.setDuration(-1L);

        DiscoveryJobResult jobResult = new DiscoveryJobResult();
        // The job string serves as both the device UUID here and the job id below.
        jobResult.setDeviceUuid(job);

        // Each of the three result lists gets exactly one entry carrying OPERATION_DENIED, with
        // the other fields null.
        jobResult.getServiceCheckResults().add(new ServiceCheckResult(null,
                null, null, ConnectionError.OPERATION_DENIED));

        jobResult.getServiceConnectResults().add(new ServiceConnectResult(null,
                null, null, ConnectionError.OPERATION_DENIED));

        jobResult.getAuthenticationResults().add(new AuthenticationResult(null,
                null, AuthenticationError.OPERATION_DENIED, null));

        DiscoveryJobFinishedMessage response = new DiscoveryJobFinishedMessage();
        response.setOpId(this.getUuid());
        response.setZoneId(zoneUuid);
        response.setJobId(job);
        response.setMetadata(metadata);
        response.setResult(jobResult);

        // The synthetic message goes to the handler synchronously, on the caller's thread.
        responseHandler.handleResponse(response);
    }

    /**
     * Unlike addJob, any exception from the initializer reaches the caller.
     */
    public void init(Set<DeviceEntity> devices) {
        this.initializer.addJobs(this, devices);
    }

    @Override
    public void addJob(DeviceEntity device) {
        log.debug("Adding new job '{}'", device.getUuid());
        try {
            this.initializer.addJob(this, device);
        } catch (Exception e) {
            log.warn("Failed to add job ", e);
        }
    }

    @Override
    public void afterTermination() {
        this.responseHandler.afterOperationTermination(this);
    }

    @Override
    public String toString() {
        return "DiscoveryOperation{" + "id='" + this.getUuid() + '\'' + ", initProcessInfo=" + initProcessInfo + ", result=" + result + '}';
    }
}
