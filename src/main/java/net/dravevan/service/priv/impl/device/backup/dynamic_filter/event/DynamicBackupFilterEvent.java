/*
 * Abstract event that carries a set of backup filter types, exposed through a Lombok getter; the
 * protected constructor means only subclasses create it.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.event;

import java.io.Serial;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.unsorted.event.DravevanEvent;

public abstract class DynamicBackupFilterEvent extends DravevanEvent {

    @Serial
    private static final long serialVersionUID = -6412226463377033589L;

    @Getter
    private final Set<BackupFilterType> backupFilterType;

    protected DynamicBackupFilterEvent(@NonNull Set<BackupFilterType> backupFilterType) {
        this.backupFilterType = backupFilterType;
    }
}
