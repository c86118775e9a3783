/*
 * Backup search use case that logs the command at debug level and passes its search request
 * straight to the search component, returning that component's result unchanged.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.component.search.BackupSearchComponent;
import net.dravevan._new.application.backup.use_case.backup.BackupUseCaseException;
import net.dravevan.data.repository.backup.search.BackupSearchResult;

@Slf4j
@Builder
public final class BackupSearchUseCaseImpl implements BackupSearchUseCase {

    @NonNull
    private final BackupSearchComponent backupSearchComponent;

    @Override
    public BackupSearchResult search(@NonNull BackupSearchCommand command) throws BackupUseCaseException {
        log.debug("[search] backup search command = '{}'", command);

        // No mapping or error handling happens here; whatever the component throws reaches the
        // caller as is.
        return this.backupSearchComponent.search(command.getBackupSearchRequest());
    }
}
