/*
 * Signals that dynamic backup filters were updated, passing the affected filter types to the base
 * class, which rejects a null set.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.event;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.backup.filter.BackupFilterType;

public class DynamicBackupFilterUpdatedEvent extends AbstractDynamicBackupFilterEvent {

    private static final long serialVersionUID = -8064027430334257908L;

    public DynamicBackupFilterUpdatedEvent(@NonNull Set<BackupFilterType> backupFilterType) {
        super(backupFilterType);
    }
}
