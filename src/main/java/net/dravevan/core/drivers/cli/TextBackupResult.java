package net.dravevan.core.drivers.cli;

import lombok.Builder;
import lombok.Getter;

import software.pritanor.core_api.operation.backup.BackupError;

/**
 * Configuration text a backup driver read, or why it could not.
 */
@Getter
@Builder
public final class TextBackupResult {

    private final String backup;
    private final BackupError error;
}
