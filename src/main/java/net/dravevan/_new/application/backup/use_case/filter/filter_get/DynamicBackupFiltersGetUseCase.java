/*
 * Declares two read operations on dynamic backup filters, both driven by the same command: one
 * returns the matching filters as a set, the other returns a count result.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_get;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.repository.backup.filter.DynamicBackupFilterCountDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;

public interface DynamicBackupFiltersGetUseCase {
    Set<DynamicBackupFilterDto> getBackupFilters(@NonNull final DynamicBackupFiltersGetCommand command);

    DynamicBackupFilterCountDto countBackupFilters(@NonNull final DynamicBackupFiltersGetCommand command);
}
