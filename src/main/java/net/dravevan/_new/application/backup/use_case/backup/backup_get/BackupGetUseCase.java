/*
 * Contract for reading an account's backups, either as a list of entities or as a count, with
 * separate checked exceptions for missing devices, refused access and storage failures.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_get;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;

public interface BackupGetUseCase {

    List<BackupEntity> getBackups(@NonNull BackupGetCommand command) throws BackupGetException, DeviceNotFoundException, AccessDeniedException;

    long countBackups(@NonNull BackupCountCommand command) throws BackupGetException, DeviceNotFoundException, AccessDeniedException;

}
