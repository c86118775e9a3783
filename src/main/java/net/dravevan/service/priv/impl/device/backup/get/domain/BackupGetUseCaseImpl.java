/*
 * Implements the backup read use case as a thin layer over the persistence port. It passes the two
 * expected failures through unchanged and turns any other exception into BackupGetException. Each
 * method logs the command at debug level, calls the matching persistence method and returns its
 * result as is.
 */
package net.dravevan.service.priv.impl.device.backup.get.domain;

import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;
import net.dravevan.service.priv.impl.device.backup.get.BackupGetException;
import net.dravevan.service.priv.impl.device.backup.get.adapter.persistence.BackupGetPersistence;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupCountCommand;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupGetCommand;

@Slf4j
@lombok.Builder(builderClassName = "BackupGetUseCaseImplBuilder")
public class BackupGetUseCaseImpl implements BackupGetUseCase {

    @NonNull
    private final BackupGetPersistence persistence;

    @Override
    public List<BackupEntity> getBackups(BackupGetCommand command)
            throws BackupGetException, DeviceNotFoundException, AccessDeniedException {
        log.debug("Getting backup(s) using '{}'", command);
        try {
            return persistence.fetchBackup(command);
        } catch (DeviceNotFoundException | AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            log.warn("Failed to get backup(s)", e);
            throw new BackupGetException("Failed to get backups: " + e.getMessage(), e);
        }
    }

    @Override
    public long countBackups(BackupCountCommand command)
            throws BackupGetException, DeviceNotFoundException, AccessDeniedException {
        log.debug("Counting backup(s) using '{}'", command);
        try {
            return persistence.countBackups(command);
        } catch (DeviceNotFoundException | AccessDeniedException e) {
            throw e;
        } catch (Exception e) {
            log.warn("Failed to count backup(s)", e);
            throw new BackupGetException("Failed to count backups: " + e.getMessage(), e);
        }
    }
}
