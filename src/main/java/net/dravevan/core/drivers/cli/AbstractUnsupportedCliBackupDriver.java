/*
 * Backup driver base for devices that cannot be backed up over CLI. It asks for neither enable nor
 * configure mode, answers every backup with an operation-unsupported error instead of running
 * commands, formats nothing, and refuses to strip sensitive data. Subclasses still supply the
 * device specification and the compatible types.
 */
package net.dravevan.core.drivers.cli;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.service.backup.BackupData;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import software.pritanor.core_api.operation.backup.BackupError;

public abstract class AbstractUnsupportedCliBackupDriver implements CliBackupDriver {

    @Override
    public boolean requiresEnableMode() {
        return false;
    }

    @Override
    public boolean requiresConfigureMode() {
        return false;
    }

    @Override
    public TextBackupResult backup(DeviceCommandLine cli, CliProperties cliProperties, BackupData backupData) {
        // The error travels inside the result rather than being thrown, and the CLI session is not
        // touched.
        return TextBackupResult.builder().error(BackupError.OPERATION_UNSUPPORTED_BY_DEVICE).build();
    }

    @Override
    public String formatBackup(String rawBackup, BackupData backupData) {
        return null;
    }

    @Override
    public String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException {
        throw new UnsupportedSensitiveDataStrippingException();
    }
}
