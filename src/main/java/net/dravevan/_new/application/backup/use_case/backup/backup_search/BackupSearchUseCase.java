/*
 * Contract for running a backup search from a command and returning its result, signalling failure
 * with a use-case exception.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search;

import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.backup.BackupUseCaseException;
import net.dravevan.data.repository.backup.search.BackupSearchResult;

public interface BackupSearchUseCase {

    BackupSearchResult search(@NonNull BackupSearchCommand command) throws BackupUseCaseException;

}
