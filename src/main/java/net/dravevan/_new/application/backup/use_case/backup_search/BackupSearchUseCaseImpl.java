/*
 * Runs a backup search in a fixed order: validate the request, then pass it to persistence along
 * with the search processor, which does the matching. Validation and processor failures are
 * rethrown as the use case exception.
 */
package net.dravevan._new.application.backup.use_case.backup_search;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.ValidationException;
import net.dravevan._new.application.backup.adapter.persistence.BackupPersistence;
import net.dravevan._new.application.backup.use_case.BackupSearchResult;
import net.dravevan._new.application.backup.use_case.BackupUseCaseException;
import net.dravevan._new.application.backup.use_case.command.validation.BackupSearchRequestValidator;
import net.dravevan._new.infrastructure.search.SearchProcessor;
import net.dravevan._new.infrastructure.search.SearchProcessorException;

/**
 * The builder rejects null for any of the three fields, so a half-wired instance cannot be built.
 */
@Builder
@Slf4j
public final class BackupSearchUseCaseImpl implements BackupSearchUseCase {

    @NonNull
    private final BackupPersistence persistence;
    @NonNull
    private final SearchProcessor searchProcessor;
    @NonNull
    private final BackupSearchRequestValidator backupSearchRequestValidator;

    @Override
    public BackupSearchResult search(@NonNull final BackupSearchCommand command) throws BackupUseCaseException {
        log.debug("[search] search backup command = '{}'", command);

        try {
            // Validation runs first, so an invalid request never reaches persistence or the search
            // processor.
            backupSearchRequestValidator.validate(command.getBackupSearchRequest());

            BackupSearchResult searchResult = persistence.search(command.getBackupSearchRequest(), searchProcessor);
            log.debug("[search] '{}'", searchResult);

            return searchResult;
        } catch (SearchProcessorException | ValidationException e) {
            log.warn("Config search failed.", e);
            throw new BackupUseCaseException(e.getMessage(), e);
        }
    }
}
