/*
 * Serves backup reads for an account after two device checks made through the device database
 * service: first that the requested devices exist, then that the account may access them. Only
 * when both pass does it ask the backup database service for matching rows, mapped into
 * BackupEntity objects, or for a count. Failures of that query are logged and rethrown as
 * BackupGetException, while the device checks report through their own exceptions.
 */
package net.dravevan._new.application.backup.use_case.backup.backup_get;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;
import software.pritanor.dravevan.persistence.spi.device.DeviceDatabaseService;

@Builder
public class BackupGetUseCaseImpl implements BackupGetUseCase {

    private static final Logger log = LoggerFactory.getLogger(BackupGetUseCaseImpl.class);

    @NonNull
    private final BackupDatabaseService backupDatabaseService;

    @NonNull
    private final BackupMapper backupMapper;

    @NonNull
    private final DeviceDatabaseService deviceDatabaseService;

    @Override
    public List<BackupEntity> getBackups(@NonNull BackupGetCommand command) throws BackupGetException, DeviceNotFoundException, AccessDeniedException {
        log.debug("Getting backup(s) using '{}'", command);
        // Existence is tested before access, so an id that is both missing and foreign yields
        // DeviceNotFoundException; both checks sit outside the try block, so their own exceptions
        // are not wrapped.
        if (notExists(command.getDeviceReduction())) {
            throw new DeviceNotFoundException();
        } else if (noAccess(command.getDeviceReduction(), command.getAccountIdentity())) {
            throw new AccessDeniedException();
        } else {
            try {
                // Backup ids, device ids, the descriptor and the optional paging are passed
                // straight through; the result's payload is streamed and each row is converted by
                // the mapper into the returned list.
                return backupDatabaseService
                        .findBackups(
                                command.getAccountIdentity(),
                                command.getBackupReduction().getBackupIds(),
                                command.getDeviceReduction().getDeviceIds(),
                                command.getEntityDescriptor(),
                                command.getPageable()
                        ).getData().stream()
                        .map(backupMapper::toEntity)
                        .collect(Collectors.toList());
            } catch (Exception e) {
                // Any exception from the query or the mapping ends up here; the wrapper keeps the
                // cause and copies its message, so a null message appears as "null".
                log.warn("Failed to get backup(s)", e);
                throw new BackupGetException("Failed to get backups: " + e.getMessage(), e);
            }
        }
    }

    @Override
    public long countBackups(@NonNull BackupCountCommand command) throws BackupGetException, DeviceNotFoundException, AccessDeniedException {
        log.debug("Counting backup(s) using '{}'", command);
        if (notExists(command.getDeviceReduction())) {
            throw new DeviceNotFoundException();
        } else if (noAccess(command.getDeviceReduction(), command.getAccountIdentity())) {
            throw new AccessDeniedException();
        } else {
            try {
                // Counting filters only by account and device ids, since the count command carries
                // no backup ids, descriptor or paging.
                return backupDatabaseService
                        .countBackups(
                                command.getAccountIdentity(),
                                command.getDeviceReduction().getDeviceIds()
                        ).getData();
            } catch (Exception e) {
                log.warn("Failed to count backup(s)", e);
                throw new BackupGetException("Failed to count backups: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Converts each device id and the account id into Identity values and returns the boolean
     * payload of the service's result.
     */
    private boolean noAccess(DeviceReduction deviceReduction, Identity accountIdentity) {
        return deviceDatabaseService
                .noAccess(
                        deviceReduction.getDeviceIds().stream()
                                .map(Identity::of)
                                .collect(Collectors.toList()),
                        Identity.of(accountIdentity.getId())
                ).getData();
    }

    /**
     * Same id conversion as noAccess but without the account; the boolean payload of the service's
     * result is returned as it is.
     */
    private boolean notExists(DeviceReduction deviceReduction) {
        return deviceDatabaseService
                .notExists(
                        deviceReduction.getDeviceIds().stream()
                                .map(Identity::of)
                                .collect(Collectors.toList())
                ).getData();
    }
}
