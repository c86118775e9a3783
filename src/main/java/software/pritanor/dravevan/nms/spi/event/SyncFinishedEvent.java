/*
 * Event carrying the backup service parameters produced by a local sync. The constructor rejects a
 * null argument with a NullPointerException, so the getter returns a non-null value for any event
 * built through it.
 */
package software.pritanor.dravevan.nms.spi.event;

import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;

import software.pritanor.dravevan.nms.spi.BackupServiceParamsFromLocalSync;

public class SyncFinishedEvent extends AbstractDravevanEvent {

    @NonNull
    private final BackupServiceParamsFromLocalSync backupServiceParamsFromLocalSync;

    public SyncFinishedEvent(@NonNull final BackupServiceParamsFromLocalSync backupServiceParamsFromLocalSync) {
        this.backupServiceParamsFromLocalSync = backupServiceParamsFromLocalSync;
    }

    @NonNull
    public BackupServiceParamsFromLocalSync getBackupServiceParamsFromLocalSync() {
        return backupServiceParamsFromLocalSync;
    }
}
