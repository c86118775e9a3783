/*
 * Base class for backup-filter events that carry a set of BackupFilterType values. Subclasses add
 * nothing, and the getter returns the same set instance the constructor received, not a copy.
 */
package net.dravevan._new.application.backup.domain.event;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.AbstractDravevanEvent;
import net.dravevan.data.schema.backup.filter.BackupFilterType;

/**
 * Abstraction for any dynamic backup filters in an {@link BackupFilterType} form.
 */
public abstract class AbstractDynamicBackupFilterEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -6412226463377033589L;

    private final Set<BackupFilterType> backupFilterType;

    protected AbstractDynamicBackupFilterEvent(@NonNull final Set<BackupFilterType> backupFilterType) {
        this.backupFilterType = backupFilterType;
    }

    public Set<BackupFilterType> getBackupFilterType() {
        return backupFilterType;
    }
}
