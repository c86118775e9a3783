package net.dravevan.service.priv;

import lombok.NonNull;

import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.dto.ConfigSearchInitDataDto;
import net.dravevan.dto.DiffResult;
import net.dravevan.service.PrivateService;

/**
 * Wrapper service for all backups logic.
 */
public interface PrivateBackupService extends PrivateService {
    /**
     * Loads complete backup with up-to-date device information.
     *
     * @param backup backup to complete
     * @return backup with up-to-date device information
     */
    BackupEntity loadBackupWithDevice(@NonNull BackupEntity backup);

    /**
     * Run diff between backups
     *
     * @param firstId  first backup id !Note the order is Important
     * @param secondId second backup id !Note the order is Important
     * @return data wrapper object with all information after running the diff.
     */
    DiffResult diff(@NonNull Long firstId, @NonNull Long secondId) throws ServiceException;

    /**
     * Get data wrapper for configuration search
     *
     * @param account logged in account, used for data access
     * @return data wrapper with all necessary data loaded
     */
    ConfigSearchInitDataDto getConfigSearchInitData(@NonNull SystemAccountEntity account);
}
