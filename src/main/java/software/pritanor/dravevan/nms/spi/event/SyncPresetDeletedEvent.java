/*
 * Final sync preset event for a deleted preset, carrying only its id.
 */
package software.pritanor.dravevan.nms.spi.event;

import lombok.NonNull;

public final class SyncPresetDeletedEvent extends AbstractSyncPresetEvent {

    private static final long serialVersionUID = 3982077998982419566L;

    public SyncPresetDeletedEvent(@NonNull Long syncPresetId) {
        super(syncPresetId);
    }

    @Override
    public String toString() {
        // Overrides the base label so the output names this event type.
        return "SyncPresetDeletedEvent{" +
                "syncPresetId=" + getSyncPresetId() +
                '}';
    }
}
