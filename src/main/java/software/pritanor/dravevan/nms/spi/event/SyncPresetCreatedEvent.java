/*
 * Final sync preset event for a newly created preset, carrying only its id.
 */
package software.pritanor.dravevan.nms.spi.event;

import lombok.NonNull;

public final class SyncPresetCreatedEvent extends AbstractSyncPresetEvent {

    private static final long serialVersionUID = 6545957194075214704L;

    public SyncPresetCreatedEvent(@NonNull Long syncPresetId) {
        super(syncPresetId);
    }

    @Override
    public String toString() {
        // Overrides the base label so the output names this event type.
        return "SyncPresetCreatedEvent{" +
                "syncPresetId=" + getSyncPresetId() +
                '}';
    }
}
