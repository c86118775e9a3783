package net.dravevan._new.application.sync.use_case.sync;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

import net.dravevan.data.schema.job.sync.ImporterType;

/**
 * Simple command to get import status.
 */
@Data
@Builder
public final class SyncStatusGetCommand {
    /**
     * Type of importer to get the status of.
     */
    @NonNull
    private final ImporterType importerType;

    @Override
    public String toString() {
        return "GetSyncStatusCommand{importerType=" + importerType + '}';
    }
}
