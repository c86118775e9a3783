/*
 * Holds one backup search request and hands it to the search use case unchanged. Equality and hash
 * code depend only on that request.
 */
package net.dravevan._new.application.backup.use_case.backup_search;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

import net.dravevan._new.application.backup.use_case.command.BackupSearchRequest;

@Getter
@EqualsAndHashCode
@Builder
public final class BackupSearchCommand {

    @NonNull
    private final BackupSearchRequest backupSearchRequest;

    @Override
    public String toString() {
        return "SearchBackupCommand{backupSearchRequest=" + backupSearchRequest + '}';
    }

    /**
     * Package-private, so code outside this package builds commands through the builder.
     */
    BackupSearchCommand(@NonNull final BackupSearchRequest backupSearchRequest) {
        this.backupSearchRequest = backupSearchRequest;
    }
}
