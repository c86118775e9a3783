/*
 * Final sync preset event for an updated preset, carrying only its id.
 */
package software.pritanor.dravevan.nms.spi.event;

import lombok.NonNull;

public final class SyncPresetUpdatedEvent extends AbstractSyncPresetEvent {

    private static final long serialVersionUID = -7711128991152840292L;

    public SyncPresetUpdatedEvent(@NonNull Long syncPresetId) {
        super(syncPresetId);
    }

    @Override
    public String toString() {
        // Overrides the base label so the output names this event type.
        return "SyncPresetUpdatedEvent{" +
                "syncPresetId=" + getSyncPresetId() +
                '}';
    }
}
