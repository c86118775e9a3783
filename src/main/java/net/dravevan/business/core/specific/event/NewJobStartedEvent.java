/*
 * Event describing a newly started job: operation id, zone UUID, job type and addition result.
 * Lombok rejects any null constructor argument. The event is marked not to be pushed to the UI.
 */
package net.dravevan.business.core.specific.event;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.business.core.specific.operation.JobAdditionResult;
import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.repository.device.JobType;

@Getter
@ToString
public final class NewJobStartedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 5504310273936883639L;

    private final String opId;
    private final String zoneUuid;
    /**
     * Deprecated, yet still required non-null by the constructor and stored.
     */
    @Deprecated
    private final JobType jobType;
    private final JobAdditionResult jobAdditionResult;

    public NewJobStartedEvent(@NonNull String opId, @NonNull String zoneUuid, @NonNull JobType jobType, @NonNull JobAdditionResult result) {
        this.opId = opId;
        this.zoneUuid = zoneUuid;
        this.jobType = jobType;
        this.jobAdditionResult = result;
        setPushToUi(false);
    }
}
