/*
 * Runs one backup operation over devices under a random UUID, passing job creation to the
 * initializer and finished-job messages to the response handler. `init` queues jobs for a whole
 * device set, while `addJob` adds one device and swallows failures. A denied job becomes a
 * synthetic finished message carrying `OPERATION_DENIED`, sent down the same handler path as real
 * results. `afterTermination` passes the whole operation to the handler.
 */
package net.dravevan.business.core.specific.operation.backup;

import java.time.Instant;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.core.common.register.RegistrationKey;
import net.dravevan.business.core.common.register.StringRegistrationKey;
import net.dravevan.business.core.specific.operation.AbstractOperation;
import net.dravevan.business.core.specific.operation.backup.processor.BackupJobFinishedResponseHandler;
import net.dravevan.data.DeviceState;
import net.dravevan.data.schema.device.DeviceEntity;

import software.pritanor.core_api.operation.JobMetadata;
import software.pritanor.core_api.operation.backup.BackupError;
import software.pritanor.core_api.operation.backup.BackupJobFinishedMessage;
import software.pritanor.core_api.operation.backup.BackupJobResult;

@Getter
public class BackupOperation extends AbstractOperation {

    private final BackupOperationResult result = new BackupOperationResult();
    private final BackupOperationInitializer initializer;
    private final BackupJobFinishedResponseHandler responseHandler;

    @lombok.Builder(builderClassName = "BackupOperationBuilder")
    public BackupOperation(@NonNull BackupOperationInitializer initializer,
                           @NonNull BackupJobFinishedResponseHandler responseHandler) {
        // A fresh random UUID per instance; `getRegistrationKey` reuses it, so no two operations
        // share a key.
        super(UUID.randomUUID().toString());

        this.initializer = initializer;
        this.responseHandler = responseHandler;
    }

    @Override
    public RegistrationKey getRegistrationKey() {
        return StringRegistrationKey.of(uuid);
    }

    @Override
    public boolean isDeviceRelatedOperation() {
        return true;
    }

    @Override
    public DeviceState resolveNextDeviceState(DeviceState currentState) {

        log.trace("Resolving next device state, from '{}'", currentState);

        DeviceState nextState;
        // Moves a device forward one step only: PREPARING goes to QUEUED_BACKUP, QUEUED_BACKUP
        // goes to RUNNING_BACKUP, and any other state, including RUNNING_BACKUP, comes back
        // unchanged.
        switch (currentState) {
            case PREPARING -> nextState = DeviceState.QUEUED_BACKUP;
            case QUEUED_BACKUP -> nextState = DeviceState.RUNNING_BACKUP;
            default -> {
                nextState = currentState;
            }
        }

        log.trace("Next device state resolved to '{}'", nextState);
        return nextState;
    }

    @Override
    public void handleDeniedJob(String job, String zoneUuid) {

        JobMetadata metadata = new JobMetadata();
        // Only a start time is set, taken as epoch seconds at denial.
        metadata.setStartTime(Instant.now().getEpochSecond());

        BackupJobResult jobResult = new BackupJobResult();
        // The job string serves as both the device UUID here and the job id below.
        jobResult.setDeviceUuid(job);
        jobResult.setError(BackupError.OPERATION_DENIED);

        BackupJobFinishedMessage response = new BackupJobFinishedMessage();
        response.setOpId(getUuid());
        response.setZoneId(zoneUuid);
        response.setJobId(job);
        response.setMetadata(metadata);
        response.setResult(jobResult);

        // Routed through the regular handler so denied jobs are recorded like finished ones.
        responseHandler.handleResponse(response);
    }

    public void init(Set<DeviceEntity> devices) {
        initializer.addJobs(this, devices);
    }

    @Override
    public void addJob(DeviceEntity device) {

        log.debug("Adding new job '{}'", device.getUuid());
        // Exceptions from the initializer are logged at warn level and not rethrown, so the caller
        // never sees a failed add.
        try {
            initializer.addJob(this, device);
        } catch (Exception e) {
            log.warn("Failed to add job", e);
        }
    }

    @Override
    public void afterTermination() {
        responseHandler.afterOperationTermination(this);
    }

    @Override
    public String toString() {
        return "BackupOperation{" +
                "id='" + getUuid() + '\'' +
                ", initProcessInfo=" + initProcessInfo +
                ", result=" + result +
                '}';
    }
}
