package net.dravevan.data.repository.backup;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchBackupCandidate;
import net.dravevan.data.repository.backup.search.SearchSpecification;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface BackupRepositoryCustom {

    Page<BackupEntity> findAllByIdentityInAndFetchDevice(@NonNull List<Identity> identities);

    Page<BackupEntity> findAllLatestBackupsByDeviceIdentityIn(@NonNull List<Identity> deviceIdentities, @NonNull Pageable request);

    List<BackupEntity> findBackups(@NonNull Identity id, Set<Long> groupIds, Set<Long> deviceIds, BackupEntityDescriptor backupEntityDescriptor, Optional<Pageable> pageableOptional);

    long countBackups(@NonNull Identity id, Set<Long> deviceIds);

    BackupSearchResult inMemorySearch(@NonNull SearchSpecification searchSpecification, @NonNull DeviceFilter deviceFilter, @NonNull BackupFilter backupFilter, Pageable defaultPageable, @NonNull Identity id);

    BackupSearchResult databaseSearch(@NonNull SearchSpecification searchSpecification, @NonNull DeviceFilter deviceFilter, @NonNull BackupFilter backupFilter, Pageable defaultPageable, @NonNull Identity id);

    /**
     * Returns whether a backup with the given {@link BackupEntity#id} exists.
     *
     * @param id backup id
     * @return {@link Boolean} containing the info whether entity with {@link BackupEntity#id} exists.
     */
    Boolean exists(Long id);

    /**
     * Deletes unique backups older than the specified backupRetentionTime.
     *
     * @param backupRetentionTime backup retention time
     * @return number of deleted backups
     */
    long deleteUniqueBackupsOlderThan(Long backupRetentionTime);

    /**
     * Deletes repeated backups older than the specified backupRetentionTime.
     *
     * @param backupRetentionTime time to delete backups as number.
     * @return number of repeated backups
     */
    long deleteRepeatedBackupsOlderThan(Long backupRetentionTime);

    long deleteBackupsForDevices(@NonNull Set<DeviceEntity> devices);

    long keepLatestBackupsBasedOnRetention(int backupRetentionNumber);

    /**
     * Retrieves an entity by its id.
     *
     * @param id backup id
     * @return the entity with the given id or {@literal null} if none found
     */
    BackupEntity findById(Long id);

    /**
     * This is expected to return {@link BackupEntity} object ordered by entity creation time.
     * <p>
     * Date creation time {@link BackupEntity#createTime}.
     *
     * @param id device id
     * @return {@link BackupEntity} the latest backup entity for {@link net.dravevan.data.schema.device.DeviceEntity}
     */
    BackupEntity findFirstByDevice_IdOrderByCreateTimeDesc(Long id);

    /**
     * @param systemAccount system account
     * @return create time of the first backup
     */
    Long getFirstBackupCreateTimeCustom(SystemAccountEntity systemAccount);

    /**
     * Returns all matches in a single List with no paging.
     */
    List<BackupEntity> findByDevice(DeviceEntity device);

    /**
     * Returns a {@link Page} of entities with {@link BackupEntity#device} , {@link DeviceEntity#id} and having
     * specific {@link Pageable} information.
     *
     * @param id       device entity {@link DeviceEntity#id}
     * @param pageable paging information
     * @return {@link Page} containing the {@link BackupEntity}
     */
    Page<BackupEntity> findAllByDevice_IdAndOrderByCreateTimeDesc(Long id, Pageable pageable);

    /**
     * Returns a {@link Page} of fetched latest backups and having specific {@link Pageable} information.
     *
     * @param pageable must not be {@literal null}.
     * @return {@link Page} containing the {@link BackupEntity}
     */
    Page<BackupEntity> findAllLatestBackups(@NonNull Pageable pageable);

    /**
     * lastBackupRetentionTime must be supplied, unlike the Long retention parameters of the delete
     * methods.
     */
    long getBackupsCountByBackupAndDeviceFilters(@NonNull BackupFilter backupFilter, @NonNull DeviceFilter deviceFilter, @NonNull Long lastBackupRetentionTime);

    /**
     * Results come back as a Set, so equal candidates collapse and the return type promises no
     * order.
     */
    @Deprecated
    Set<SearchBackupCandidate> getBackupsByBackupAndDeviceFilters(@NonNull BackupFilter backupFilter, @NonNull DeviceFilter deviceFilter, long offset, long pageSize, @NonNull Long lastBackupRetentionTime);
}
