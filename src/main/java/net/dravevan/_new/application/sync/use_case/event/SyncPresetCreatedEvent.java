/*
 * Sync preset event for a created preset, carrying only the non-null preset id.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.NonNull;

public final class SyncPresetCreatedEvent extends AbstractSyncPresetEvent {

    private static final long serialVersionUID = 6545957194075214704L;

    public SyncPresetCreatedEvent(@NonNull Long syncPresetId) {
        super(syncPresetId);
    }

    @Override
    public String toString() {
        // Prints this class's name instead of the parent's generic label, with the same id.
        return "SyncPresetCreatedEvent{" +
                "syncPresetId=" + getSyncPresetId() +
                '}';
    }
}
