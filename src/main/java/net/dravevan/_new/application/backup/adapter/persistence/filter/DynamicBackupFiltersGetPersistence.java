/*
 * Declares the account-scoped read port. It returns a set of dynamic backup filters and a count
 * DTO, and both are selected by the same command of search text, account id, paging and filter
 * type.
 */
package net.dravevan._new.application.backup.adapter.persistence.filter;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.filter.filter_get.DynamicBackupFiltersGetCommand;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterCountDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;

public interface DynamicBackupFiltersGetPersistence {

    Set<DynamicBackupFilterDto> getBackupFilters(@NonNull DynamicBackupFiltersGetCommand command);

    DynamicBackupFilterCountDto countBackupFilters(@NonNull DynamicBackupFiltersGetCommand command);

}
