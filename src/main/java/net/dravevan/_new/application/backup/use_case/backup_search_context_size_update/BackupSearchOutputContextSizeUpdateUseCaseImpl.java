/*
 * Recomputes earlier search outputs with a new context size. It loads the stored content for every
 * backup ID in the command, decodes it as UTF-8 text, and has the search processor rebuild that
 * backup's output.
 */
package net.dravevan._new.application.backup.use_case.backup_search_context_size_update;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.persistence.BackupPersistence;
import net.dravevan._new.application.backup.domain.BackupModel;
import net.dravevan._new.infrastructure.search.SearchOutput;
import net.dravevan._new.infrastructure.search.SearchProcessor;

@Builder
@Slf4j
public final class BackupSearchOutputContextSizeUpdateUseCaseImpl implements BackupSearchOutputContextSizeUpdateUseCase {

    @NonNull
    private final BackupPersistence persistence;
    @NonNull
    private final SearchProcessor searchProcessor;

    @Override
    public UpdateContextSizeResult updateContextSize(@NonNull final BackupSearchOutputContextSizeUpdateCommand command) {
        log.debug("[updateContextSize] update backup search output context size command = '{}'", command);

        // A LinkedHashMap keeps results in the order persistence returned the backups.
        Map<Long, SearchOutput> updatedBackups = new LinkedHashMap<>();

        // One persistence call loads every requested backup. An ID that yields no backup is left
        // out of the result.
        Set<BackupModel> backups = persistence.getBackupsContent(command.getBackupSearchOutputs().keySet());
        // For each backup, the output stored under its ID is passed with its text and the new
        // size. If two backups share an ID, the later put overwrites the earlier.
        backups.forEach(backup -> updatedBackups.put(backup.getId(), searchProcessor
                .updateContextSize(new String(backup.getContent(), StandardCharsets.UTF_8), command.getBackupSearchOutputs()
                        .get(backup.getId()), command.getContextSize())));

        log.debug("[updateContextSize] updated backups = '{}'", updatedBackups);
        return UpdateContextSizeResult.builder()
                .searchOutputMap(updatedBackups)
                .build();
    }
}
