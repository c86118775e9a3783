/*
 * Lombok's @Getter and @Builder generate read accessors for the three final fields and a
 * BackupChangeContainerBuilder, which creates instances through the constructor below.
 */
package net.dravevan.business.core.event.backup;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;

/**
 * Holds a device together with its previous and new backup.
 *
 */
@Deprecated
@Getter @Builder(builderClassName = "BackupChangeContainerBuilder")
public class BackupChangeContainer {

    private final DeviceEntity device;
    private final BackupEntity oldBackup;
    private final BackupEntity newBackup;

    /**
     * The constructor is package-private, so code elsewhere builds instances through the builder.
     * No argument is checked, so any of the three may be null.
     */
    BackupChangeContainer(final DeviceEntity device, final BackupEntity oldBackup, final BackupEntity newBackup) {
        this.device = device;
        this.oldBackup = oldBackup;
        this.newBackup = newBackup;
    }

}
