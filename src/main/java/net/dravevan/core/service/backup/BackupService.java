package net.dravevan.core.service.backup;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.configuration.cli.BackupDriverSet;
import net.dravevan.core.drivers.cli.CliBackupDriver;
import net.dravevan.core.drivers.cli.TextBackupResult;
import net.dravevan.core.service.connection.CliConnectionFactoryProvider;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.operation.backup.BackupError;
import software.pritanor.core_api.operation.backup.BackupJobResult;

/**
 * Reads the configuration of a device through the backup driver of its type.
 */
@RequiredArgsConstructor
public final class BackupService {

    private static final Logger log = LoggerFactory.getLogger(BackupService.class);

    @NonNull
    private final CliConnectionFactoryProvider cliConnectionFactoryProvider;

    /**
     * Fills the result with the formatted backup, or with the error that prevented it. A device
     * whose login fails is reported as an interaction error.
     */
    public void backup(BackupData backupData, CliProperties cliProperties, BackupJobResult result) throws InterruptedException {
        final CliBackupDriver driver = BackupDriverSet.INSTANCE.getCliBackupDriver(backupData.getDeviceType());
        if (driver == null) {
            log.debug("No backup driver for '{}' on '{}'", backupData.getDeviceType(), backupData.getAddress());
            result.setError(BackupError.OPERATION_UNSUPPORTED_BY_DEVICE);
            return;
        }

        final DeviceCommandLine cli;
        try {
            cli = cliConnectionFactoryProvider.connect(backupData.getConnectorType(), backupData.getAddress(), backupData.getPort(),
                    backupData.getCredentials(), backupData.getNetxmsProxyData(), cliProperties, false);
        } catch (IOException e) {
            log.warn("Unable to log in to '{}':'{}' for backup - '{}'", backupData.getAddress(), backupData.getPort(), e.getMessage());
            result.setError(BackupError.INTERACTION_ERROR);
            return;
        }

        try {
            final TextBackupResult textBackup = driver.backup(cli, cliProperties, backupData);
            if (textBackup.getError() != null) {
                result.setError(textBackup.getError());
                return;
            }

            String backup = driver.formatBackup(textBackup.getBackup(), backupData);
            if (backupData.isStripSensitiveData()) {
                try {
                    backup = driver.stripSensitiveData(backup);
                } catch (UnsupportedSensitiveDataStrippingException e) {
                    log.debug("Backup of '{}' kept unstripped: {}", backupData.getAddress(), e.getMessage());
                }
            }
            result.setBackup(backup.getBytes(StandardCharsets.UTF_8));
            result.setBackupType(driver.backupType());
        } finally {
            result.setRawDeviceOutput(cli.getRawOutput());
            close(cli);
        }
    }

    private static void close(DeviceCommandLine cli) {
        try {
            cli.close();
        } catch (IOException e) {
            log.debug("Closing the session failed: {}", e.getMessage());
        }
    }
}
