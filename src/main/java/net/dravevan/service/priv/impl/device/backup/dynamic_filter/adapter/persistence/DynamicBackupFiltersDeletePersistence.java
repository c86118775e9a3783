/*
 * Port for deleting the dynamic backup filters named by a delete command. It returns the filter
 * entities it removed.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersDeleteCommand;

public interface DynamicBackupFiltersDeletePersistence {

    Set<DynamicBackupFilterEntity> deleteBackupFilter(@NonNull DynamicBackupFiltersDeleteCommand command);
}
