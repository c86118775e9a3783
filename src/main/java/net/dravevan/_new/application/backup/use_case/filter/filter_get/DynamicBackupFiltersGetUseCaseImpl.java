/*
 * Implements the account-scoped filter use case as a pass-through. Each call logs the command at
 * debug level, then hands it unchanged to the persistence port and returns that port's result as
 * is; the class holds no state beyond the port.
 */
package net.dravevan._new.application.backup.use_case.filter.filter_get;

import java.util.Set;

import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan._new.application.backup.adapter.persistence.filter.DynamicBackupFiltersGetPersistence;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterCountDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
@RequiredArgsConstructor
public class DynamicBackupFiltersGetUseCaseImpl implements DynamicBackupFiltersGetUseCase {
    private final static Logger log = LoggerFactory.getLogger(DynamicBackupFiltersGetUseCaseImpl.class);

    @NotNull
    private final DynamicBackupFiltersGetPersistence getPersistence;

    @Override
    public Set<DynamicBackupFilterDto> getBackupFilters(@NonNull final DynamicBackupFiltersGetCommand command) {
        // The logged text comes from the command's Lombok-generated toString, which prints the
        // filter type, account id, search and pageable.
        log.debug("Fetching backup filters '{}'", command);
        return this.getPersistence.getBackupFilters(command);
    }

    @Override
    public DynamicBackupFilterCountDto countBackupFilters(@NonNull final DynamicBackupFiltersGetCommand command) {
        log.debug("Fetching backup filters count '{}'", command);
        return this.getPersistence.countBackupFilters(command);
    }
}
