/*
 * Base type for events that announce a change to dynamic backup filters; it carries the set of
 * filter types the change touches, and its constructor throws NullPointerException on a null set.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.event;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.unsorted.event.AbstractDravevanEvent;

@Getter
public abstract class AbstractDynamicBackupFilterEvent extends AbstractDravevanEvent {

    private static final long serialVersionUID = -6412226463377033589L;

    private final Set<BackupFilterType> backupFilterType;

    protected AbstractDynamicBackupFilterEvent(@NonNull Set<BackupFilterType> backupFilterType) {
        this.backupFilterType = backupFilterType;
    }
}
