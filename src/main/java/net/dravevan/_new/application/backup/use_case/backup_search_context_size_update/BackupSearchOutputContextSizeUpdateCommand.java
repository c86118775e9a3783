/*
 * Carries earlier search outputs keyed by backup ID, together with the new context size to apply.
 * The map's keys decide which backups are reloaded.
 */
package net.dravevan._new.application.backup.use_case.backup_search_context_size_update;

import java.util.Map;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.infrastructure.search.SearchOutput;

@Getter
@EqualsAndHashCode
@Builder
public final class BackupSearchOutputContextSizeUpdateCommand {

    /**
     * Each entry holds the output an earlier search produced for that backup ID.
     */
    @NonNull
    private final Map<@NonNull Long, @NonNull SearchOutput> backupSearchOutputs;
    /**
     * Not range-checked here; the value goes straight to the search processor.
     */
    private final int contextSize;

    @Override
    public String toString() {
        return "UpdateBackupSearchOutputContextSizeCommand{backupSearchOutputs=" + backupSearchOutputs
                + ", contextSize=" + contextSize + '}';
    }

    BackupSearchOutputContextSizeUpdateCommand(@NonNull final Map<@NonNull Long, @NonNull SearchOutput> backupSearchOutputs, final int contextSize) {
        this.backupSearchOutputs = backupSearchOutputs;
        this.contextSize = contextSize;
    }
}
