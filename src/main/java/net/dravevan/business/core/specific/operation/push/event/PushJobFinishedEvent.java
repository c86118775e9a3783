package net.dravevan.business.core.specific.operation.push.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.event.AbstractJobFinishedEvent;
import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.job.push.PushPresetEntity;

/**
 * Event describing a single per-device push job that has finished, whether successfully or otherwise.
 */
@ToString
public class PushJobFinishedEvent extends AbstractJobFinishedEvent {

    /**
     * Fixed serialization version id; changing it makes previously serialized instances of this
     * event incompatible.
     */
    private static final long serialVersionUID = -2336611510804850345L;

    /**
     * ID of the operation to which this job belongs.
     */
    @Getter
    private final String opId;

    /**
     * Zone in which the job has run.
     */
    @Getter
    private final String zoneUuid;

    /**
     * Target device of the job.
     */
    @Getter
    private final DeviceEntity device;

    /**
     * Preset according to which the job was configured.
     */
    @Getter
    private final PushPresetEntity preset;

    /**
     * Flag denoting whether the job has succeeded.
     */
    @Getter
    private final boolean succeed;

    /**
     * @param opId    ID of the operation to which this job belongs.
     * @param succeed Flag denoting whether the job has succeeded.
     */
    public PushJobFinishedEvent(
            @NonNull
            final String opId,
            @NonNull
            final String zoneUuid,
            final DeviceEntity device,
            final PushPresetEntity preset,
            final boolean succeed
    ) {
        // Lombok checks opId and zoneUuid for null before these assignments run. Device and preset
        // are not checked and may be stored as null.
        this.opId = opId;
        this.zoneUuid = zoneUuid;
        this.device = device;
        this.preset = preset;
        this.succeed = succeed;
    }
}
