/*
 * Base for sync preset events, holding only the preset id, which the package-private constructor
 * requires to be non-null.
 */
package software.pritanor.dravevan.nms.spi.event;

import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;

public abstract class AbstractSyncPresetEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = 1713851263578114338L;

    private final Long syncPresetId;

    AbstractSyncPresetEvent(@NonNull Long syncPresetId) {
        this.syncPresetId = syncPresetId;
    }

    @Override
    public String toString() {
        // Subclasses override this with their own class name; this form prints SyncPresetEvent.
        return "SyncPresetEvent{" +
                "syncPresetId=" + syncPresetId +
                '}';
    }

    public Long getSyncPresetId() {
        return syncPresetId;
    }
}
