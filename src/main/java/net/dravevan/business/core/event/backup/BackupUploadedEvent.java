package net.dravevan.business.core.event.backup;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.business.core.specific.operation.backup.BackupConfigChange;
import net.dravevan.data.AbstractDravevanEvent;

/**
 * This event is fired after a new backup is uploaded to the platform.
 *
 */
@Getter
public final class BackupUploadedEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -7278865106195272568L;

    private final BackupConfigChange backupChange;

    public BackupUploadedEvent(@NonNull BackupConfigChange backupChange) {
        this.backupChange = backupChange;
    }

}
