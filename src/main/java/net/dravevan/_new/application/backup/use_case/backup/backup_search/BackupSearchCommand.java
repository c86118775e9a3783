/*
 * Immutable value holding one required backup search request; building it with a null request
 * throws, and toString prints only that request.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_search;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.data.repository.backup.search.BackupSearchRequest;

@Value
@Builder
public class BackupSearchCommand {

    @NonNull
    BackupSearchRequest backupSearchRequest;

    @Override
    public String toString() {
        return "SearchBackupCommand{backupSearchRequest=" + backupSearchRequest + '}';
    }

}
