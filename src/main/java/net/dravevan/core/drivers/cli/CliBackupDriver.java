/*
 * Contract for a driver that takes a configuration backup over a device CLI. It names its device
 * family and compatible types, states whether enable or configure mode is needed, runs the backup,
 * formats the raw text and strips sensitive data from it.
 */
package net.dravevan.core.drivers.cli;

import java.util.Set;

import net.dravevan.core.cli.exceptions.UnsupportedSensitiveDataStrippingException;
import net.dravevan.core.drivers.definitions.DeviceFamilySpecification;
import net.dravevan.core.service.backup.BackupData;
import net.dravevan.core.service.connection.CliProperties;
import net.dravevan.core.service.connection.cli.DeviceCommandLine;

import software.pritanor.core_api.shared.BackupType;
import software.pritanor.core_api.shared.DeviceType;

public interface CliBackupDriver {

    /**
     * Text is the default; a driver that produces another kind of backup overrides this.
     */
    default BackupType backupType() {
        return BackupType.TEXT;
    }

    DeviceFamilySpecification deviceSpecification();

    Set<DeviceType> getCompatibleDeviceTypes();

    boolean requiresEnableMode();

    boolean requiresConfigureMode();

    TextBackupResult backup(
            DeviceCommandLine cli,
            CliProperties cliProperties,
            BackupData backupData) throws InterruptedException;

    String formatBackup(String rawBackup, BackupData backupData);

    /**
     * Strip passwords and other sensitive data from backup.
     */
    String stripSensitiveData(String rawBackup) throws UnsupportedSensitiveDataStrippingException;
}
