/*
 * Sync preset event for an updated preset, carrying only the non-null preset id.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.NonNull;

public final class SyncPresetUpdatedEvent extends AbstractSyncPresetEvent {

    private static final long serialVersionUID = -7711128991152840292L;

    public SyncPresetUpdatedEvent(@NonNull Long syncPresetId) {
        super(syncPresetId);
    }

    @Override
    public String toString() {
        // Prints this class's name instead of the parent's generic label, with the same id.
        return "SyncPresetUpdatedEvent{" +
                "syncPresetId=" + getSyncPresetId() +
                '}';
    }
}
