/*
 * Sync preset event for a deleted preset, carrying only the non-null preset id.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.NonNull;

public final class SyncPresetDeletedEvent extends AbstractSyncPresetEvent {

    private static final long serialVersionUID = 3982077998982419566L;

    public SyncPresetDeletedEvent(@NonNull Long syncPresetId) {
        super(syncPresetId);
    }

    @Override
    public String toString() {
        // Prints this class's name instead of the parent's generic label, with the same id.
        return "SyncPresetDeletedEvent{" +
                "syncPresetId=" + getSyncPresetId() +
                '}';
    }
}
