package net.dravevan._new.application.backup.use_case.backup_search;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case.BackupUseCaseException;

/**
 * Searches backup contents. Validation and search-processing failures reach callers as
 * BackupUseCaseException.
 */
public interface BackupSearchUseCase {

    /**
     * Search in backup contents.
     *
     * @param command command
     * @return search result
     */
    BackupSearchResult search(@NonNull final BackupSearchCommand command) throws BackupUseCaseException;
}
