/*
 * Signals that dynamic backup filters were created, passing the affected filter types to the base
 * class, which rejects a null set.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.event;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.backup.filter.BackupFilterType;

public class DynamicBackupFilterCreatedEvent extends AbstractDynamicBackupFilterEvent {

    private static final long serialVersionUID = 2202057505709179938L;

    public DynamicBackupFilterCreatedEvent(@NonNull Set<BackupFilterType> backupFilterType) {
        super(backupFilterType);
    }
}
