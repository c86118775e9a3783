/*
 * Declares the domain-level entry point for listing and counting the backups of the devices an
 * account selects.
 */
package net.dravevan.service.priv.impl.device.backup.get.domain;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;
import net.dravevan.service.priv.impl.device.backup.get.BackupGetException;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupCountCommand;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupGetCommand;

public interface BackupGetUseCase {

    /**
     * BackupGetException is declared alongside the device and access exceptions so that any other
     * failure has its own checked type.
     */
    List<BackupEntity> getBackups(@NonNull BackupGetCommand command)
            throws BackupGetException, DeviceNotFoundException, AccessDeniedException;

    long countBackups(@NonNull BackupCountCommand command)
            throws BackupGetException, DeviceNotFoundException, AccessDeniedException;

}
