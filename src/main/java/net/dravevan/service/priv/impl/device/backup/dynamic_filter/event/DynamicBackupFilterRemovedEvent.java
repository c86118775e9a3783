/*
 * Signals that dynamic backup filters were removed, passing the affected filter types to the base
 * class, which rejects a null set.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.event;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.backup.filter.BackupFilterType;

public class DynamicBackupFilterRemovedEvent extends AbstractDynamicBackupFilterEvent {

    private static final long serialVersionUID = -101295948198758382L;

    public DynamicBackupFilterRemovedEvent(@NonNull Set<BackupFilterType> backupFilterType) {
        super(backupFilterType);
    }
}
