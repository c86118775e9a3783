/*
 * Concrete filter event with no fields of its own. Only its class tells it apart from its
 * siblings, and it passes the non-null set straight to the base.
 */
package net.dravevan._new.application.backup.domain.event;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.backup.filter.BackupFilterType;

public class DynamicBackupFilterUpdatedEvent extends AbstractDynamicBackupFilterEvent {

    private static final long serialVersionUID = -8064027430334257908L;

    public DynamicBackupFilterUpdatedEvent(@NonNull final Set<BackupFilterType> backupFilterType) {
        super(backupFilterType);
    }
}
