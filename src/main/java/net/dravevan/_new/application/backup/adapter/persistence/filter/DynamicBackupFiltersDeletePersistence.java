/*
 * Declares the port that removes the dynamic backup filters named by a delete command and returns
 * the removed filters as a set.
 */
package net.dravevan._new.application.backup.adapter.persistence.filter;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.filter.filter_delete.DynamicBackupFiltersDeleteCommand;

import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilter;

public interface DynamicBackupFiltersDeletePersistence {

    Set<DynamicBackupFilter> deleteBackupFilter(@NonNull DynamicBackupFiltersDeleteCommand command);

}
