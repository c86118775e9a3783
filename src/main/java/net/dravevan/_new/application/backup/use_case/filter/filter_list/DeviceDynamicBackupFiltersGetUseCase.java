package net.dravevan._new.application.backup.use_case.filter.filter_list;

import java.util.Set;

import lombok.NonNull;

import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;

/**
 * Device-scoped lookup. One command selects both the filters and their count, so the two results
 * stay consistent.
 */
public interface DeviceDynamicBackupFiltersGetUseCase {
    Set<DeviceDynamicBackupFilterDto> getBackupFilters(@NonNull final DeviceDynamicBackupFiltersGetCommand command);

    /**
     * Counts the number of items matching the search criteria provided in {@code command}.
     *
     * @param command {@link DeviceDynamicBackupFiltersGetCommand}
     * @return count of backup filters
     */
    long countBackupFilters(@NonNull final DeviceDynamicBackupFiltersGetCommand command);
}
