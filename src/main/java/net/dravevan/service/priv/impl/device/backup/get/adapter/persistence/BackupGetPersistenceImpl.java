/*
 * Implements the backup read operations by guarding each one with two device checks and then
 * delegating to a backup repository. Both public methods follow the same order: log the command,
 * reject a device selection that does not exist, reject an account without access to it, and only
 * then query backups. Each repository is looked up from the shared provider on every call rather
 * than kept in a field.
 */
package net.dravevan.service.priv.impl.device.backup.get.adapter.persistence;

import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.adapter.persistence.impl.repository.BackupRepository;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.DeviceRepository;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupCountCommand;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupGetCommand;
import net.dravevan._new.application.backup.use_case.backup.backup_get.DeviceReduction;

import org.springframework.transaction.annotation.Transactional;

/**
 * When the bean is called through a Spring transactional proxy, the checks and the query of one
 * call run in a single read-only transaction.
 */
@Transactional(readOnly = true)
@lombok.Builder(builderClassName = "BackupGetPersistenceImplBuilder")
@Slf4j
public class BackupGetPersistenceImpl implements BackupGetPersistence {

    /**
     * This is the only collaborator, and Lombok rejects a null provider when the builder builds
     * the instance.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    public List<BackupEntity> fetchBackup(BackupGetCommand command) throws DeviceNotFoundException, AccessDeniedException {
        log.debug("Fetching backup(s) using '{}'", command);
        // Existence is tested before access, so a device selection that matches nothing yields
        // DeviceNotFoundException even for an account that would also lack access.
        if (notExists(command.getDeviceReduction())) {
            throw new DeviceNotFoundException();
        }

        if (noAccess(command.getDeviceReduction(), command.getAccount())) {
            throw new AccessDeniedException();
        }

        return doFetchBackup(command);
    }

    @Override
    public long countBackups(BackupCountCommand command) throws DeviceNotFoundException, AccessDeniedException {
        log.debug("Counting backup(s) using '{}'", command);
        if (notExists(command.getDeviceReduction())) {
            throw new DeviceNotFoundException();
        }

        if (noAccess(command.getDeviceReduction(), command.getAccount())) {
            throw new AccessDeniedException();
        }

        return doFetchCount(command);
    }

    private List<BackupEntity> doFetchBackup(BackupGetCommand command) {
        return repositoryProvider.lookup(BackupRepository.class).doFetchBackup(command);
    }

    private long doFetchCount(BackupCountCommand command) {
        return repositoryProvider.lookup(BackupRepository.class).doFetchCount(command);
    }

    /**
     * Returns true when the account must not see the selected devices; the decision rests entirely
     * with DeviceRepository.
     */
    private boolean noAccess(DeviceReduction deviceReduction, SystemAccountEntity account) {
        return repositoryProvider.lookup(DeviceRepository.class).noAccess(deviceReduction, account);
    }

    private boolean notExists(DeviceReduction deviceReduction) {
        return repositoryProvider.lookup(DeviceRepository.class).notExists(deviceReduction);
    }
}
