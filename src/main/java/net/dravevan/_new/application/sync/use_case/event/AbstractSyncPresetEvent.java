/*
 * Base for events about a sync preset, carrying only the preset id, which must be non-null.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.unsorted.event.AbstractDravevanEvent;

@Getter
public abstract class AbstractSyncPresetEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 1713851263578114338L;

    private final Long syncPresetId;

    AbstractSyncPresetEvent(@NonNull Long syncPresetId) {
        super();
        this.syncPresetId = syncPresetId;
    }

    @Override
    public String toString() {
        // Subclasses override this to print their own class name with the same id.
        return "SyncPresetEvent{" +
                "syncPresetId=" + syncPresetId +
                '}';
    }
}
