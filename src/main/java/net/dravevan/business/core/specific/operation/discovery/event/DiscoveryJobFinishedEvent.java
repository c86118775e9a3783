package net.dravevan.business.core.specific.operation.discovery.event;

import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.event.AbstractDeviceHistoryJobCreationAwareEvent;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

/**
 * Getters come from Lombok. historyJob may be null, so check isHistoryJobCreated() before using
 * the success or failure getters.
 */
@Getter
@ToString
public class DiscoveryJobFinishedEvent extends AbstractDeviceHistoryJobCreationAwareEvent {

    private static final long serialVersionUID = 7183376896693115721L;

    private final String opId;
    private final String zoneUuid;
    private final DeviceEntity device;
    private final boolean denied;
    private final long duration;

    private final DeviceHistoryJobEntity historyJob;

    /**
     * Mark an event saying a DISCOVERY job per device has been finished.
     *
     * @param opId     operation identifier
     * @param zoneUuid zone identifier
     * @param device   device for which the DISCOVERY has been created
     * @param denied   indicates if the originator was denied
     * @param duration how long did it take
     * @apiNote getHistoryJob can be NULL when history job creation is not needed!
     */
    public DiscoveryJobFinishedEvent(@NonNull String opId,
                                     @NonNull String zoneUuid,
                                     DeviceEntity device,
                                     boolean denied,
                                     long duration,
                                     DeviceHistoryJobEntity historyJob) {
        // Lombok checks opId and zoneUuid for null before these assignments. device and historyJob
        // are accepted as null.
        this.opId = opId;
        this.zoneUuid = zoneUuid;
        this.device = device;
        this.denied = denied;
        this.duration = duration;

        this.historyJob = historyJob;
    }

    @Override
    public boolean isHistoryJobCreated() {
        return Objects.nonNull(this.historyJob);
    }

    /**
     * Only call when isHistoryJobCreated() is true, because historyJob is read without a null
     * check.
     */
    @Override
    public boolean isSuccessful() {
        // A job counts as successful when it has no error log. For a created job, exactly one of
        // isSuccessful and isFailed is true.
        return Objects.isNull(this.historyJob.getErrorLog());
    }

    @Override
    public boolean isFailed() {
        return Objects.nonNull(this.historyJob.getErrorLog());
    }
}
