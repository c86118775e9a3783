/*
 * Declares the storage-side operations for reading backups: fetching the matching backup entities
 * and counting them for a device selection and an account, either of which may fail with a
 * missing-device or access-denied exception.
 */
package net.dravevan.service.priv.impl.device.backup.get.adapter.persistence;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupCountCommand;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupGetCommand;

public interface BackupGetPersistence {

    List<BackupEntity> fetchBackup(@NonNull BackupGetCommand command)
            throws DeviceNotFoundException, AccessDeniedException;

    long countBackups(@NonNull BackupCountCommand command)
            throws DeviceNotFoundException, AccessDeniedException;
}
