/*
 * Abstract event base tied to one sync preset id, which must be non-null at construction.
 */
package net.dravevan._new.application.sync.use_case.event;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.unsorted.event.DravevanEvent;

@Getter
public abstract class SyncPresetEvent extends DravevanEvent {

    private static final long serialVersionUID = 1713851263578114338L;

    private final Long syncPresetId;

    SyncPresetEvent(@NonNull Long syncPresetId) {
        this.syncPresetId = syncPresetId;
    }

    /**
     * Prints only the preset id under the fixed label SyncPresetEvent, even for subclasses, with
     * no superclass state; e.g. id 7 gives SyncPresetEvent{syncPresetId=7}.
     */
    @Override
    public String toString() {
        return "SyncPresetEvent{" +
                "syncPresetId=" + syncPresetId +
                '}';
    }
}
