/*
 * Declares the read port for one device's dynamic backup filters. It returns a page of filters and
 * a plain count, and both are selected by the same command of search text, device id, paging and
 * filter type.
 */
package net.dravevan._new.application.backup.adapter.persistence.filter;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.filter.filter_list.DeviceDynamicBackupFiltersGetCommand;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;

public interface DeviceDynamicBackupFiltersGetPersistence {

    Set<DeviceDynamicBackupFilterDto> getBackupFilters(@NonNull final DeviceDynamicBackupFiltersGetCommand command);

    long countBackupFilters(@NonNull final DeviceDynamicBackupFiltersGetCommand command);

}
