package net.dravevan.core.service;

import java.io.IOException;

import net.dravevan.core.cli.exceptions.PermissionDeniedException;
import net.dravevan.core.cli.exceptions.UnsupportedCommandException;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import software.pritanor.core_api.operation.backup.BackupError;

/**
 * Turns a failure of a backup session into the backup error reported to the server.
 */
public final class BackupExceptionTranslator {

    private BackupExceptionTranslator() {
    }

    /**
     * A refused or unknown command is reported as such; any other failure of the session,
     * direct or through a proxy, as an interaction error.
     */
    public static BackupError from(IOException e, DeviceCommandLine.ProxyType proxyType) {
        if (e instanceof PermissionDeniedException) {
            return BackupError.COMMAND_PERMISSION_DENIED;
        }
        if (e instanceof UnsupportedCommandException) {
            return BackupError.COMMAND_NOT_SUPPORTED_BY_DEVICE;
        }
        return BackupError.INTERACTION_ERROR;
    }
}
