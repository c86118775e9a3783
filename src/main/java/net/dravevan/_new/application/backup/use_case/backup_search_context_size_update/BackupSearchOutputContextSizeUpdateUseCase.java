package net.dravevan._new.application.backup.use_case.backup_search_context_size_update;

import lombok.NonNull;

/**
 * Recomputes existing search outputs for the given backups using a new context size.
 */
public interface BackupSearchOutputContextSizeUpdateUseCase {

    /**
     * Updates context size for provided backup search matches
     *
     * @param command command
     * @return map with search backup IDs mapped to search outputs matching required
     * parameters
     */
    UpdateContextSizeResult updateContextSize(@NonNull final BackupSearchOutputContextSizeUpdateCommand command);
}
