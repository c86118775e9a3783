/*
 * Carries the outcome of one backup job, either finished or left unprocessed when its operation
 * ended, from the response handler to event listeners. It holds the operation and zone
 * identifiers, the device, whether the job was denied, its duration, the detected configuration
 * change and the history job entry. Success and failure are judged only from that history job's
 * error log.
 */
package net.dravevan.business.core.specific.operation.backup.event;

import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.backup.BackupConfigChange;
import net.dravevan.business.core.specific.operation.event.AbstractDeviceHistoryJobCreationAwareEvent;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

@Getter
@ToString
public class BackupJobFinishedEvent extends AbstractDeviceHistoryJobCreationAwareEvent {

    private static final long serialVersionUID = 429142169352625143L;

    private final String opId;
    private final String zoneUuid;
    private final DeviceEntity device;
    private final boolean denied;
    private final long duration;

    private final BackupConfigChange backupChange;
    private final DeviceHistoryJobEntity historyJob;

    /**
     * Lombok null-checks only opId and zoneUuid. Device, change and history job may be null: the
     * unprocessed-job path passes a null change and a zero duration.
     */
    public BackupJobFinishedEvent(@NonNull String opId,
                                  @NonNull String zoneUuid,
                                  DeviceEntity device,
                                  boolean denied,
                                  long duration,
                                  BackupConfigChange backupChange,
                                  DeviceHistoryJobEntity historyJob) {
        this.opId = opId;
        this.zoneUuid = zoneUuid;
        this.device = device;
        this.denied = denied;
        this.duration = duration;
        this.backupChange = backupChange;
        this.historyJob = historyJob;
    }

    @Override
    public boolean isHistoryJobCreated() {
        return Objects.nonNull(historyJob);
    }

    /**
     * Both outcome checks dereference historyJob, so isHistoryJobCreated has to be consulted
     * first. A job counts as successful exactly when its error log is null, and as failed
     * otherwise.
     */
    @Override
    public boolean isSuccessful() {
        return Objects.isNull(historyJob.getErrorLog());
    }

    @Override
    public boolean isFailed() {
        return Objects.nonNull(historyJob.getErrorLog());
    }
}
