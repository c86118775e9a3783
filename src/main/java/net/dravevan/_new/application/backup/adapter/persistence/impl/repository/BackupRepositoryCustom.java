package net.dravevan._new.application.backup.adapter.persistence.impl.repository;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.backup.adapter.persistence.impl.projection.SearchBackupCandidate;
import net.dravevan._new.application.backup.domain.BackupModel;
import net.dravevan._new.application.backup.use_case.command.BackupFilter;
import net.dravevan._new.application.backup.use_case.command.DeviceFilter;
import net.dravevan.database.DatabaseType;
import net.dravevan.dto.search.BackupSearchRequest;
import net.dravevan.dto.search.BackupSearchResult;
import net.dravevan.schema.Backup;
import net.dravevan.schema.Device;
import net.dravevan.schema.SystemAccount;
import net.dravevan.service.priv.impl.device.backup.export.domain.model.ExportType;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupCountCommand;
import net.dravevan.service.priv.impl.device.backup.get.domain.model.BackupGetCommand;

import org.springframework.transaction.annotation.Transactional;

/**
 * Custom backup repository methods
 *
 */
public interface BackupRepositoryCustom {

    /**
     * Perform checkpoint database file operation. Effectively flush database file from WAL to db file.
     */
    @Transactional
    void runCheckpoint();

    /**
     * Returns number of backups without content. For device filter, specific device can be selected by ID, all
     * compatible with backup filter or all dashboards devices.
     *
     * @param backupFilter backup filter
     * @param deviceFilter device filter
     * @param currentAccountId current account id
     */
    long getBackupsCountByBackupAndDeviceFilters(@NonNull BackupFilter backupFilter,
                                                 @NonNull DeviceFilter deviceFilter,
                                                 @NonNull Long currentAccountId);


    /**
     * Returns backups that apply to the given set of filter conditions. For device filter, specific device can be
     * selected by ID, all compatible with selected backup filter  options or all dashboards devices. Do not include
     * backup content by default.
     *
     * @param backupFilter     backup filter
     * @param deviceFilter     device filter
     * @param offset           database query offset
     * @param limit            database query limit
     * @param currentAccountId current account id
     * @return set of projected backups
     */
    Set<SearchBackupCandidate> getBackupsByBackupAndDeviceFilters(@NonNull BackupFilter backupFilter,
                                                                  @NonNull DeviceFilter deviceFilter,
                                                                  long offset,
                                                                  long limit,
                                                                  @NonNull Long currentAccountId);


    /**
     * Returns backup models, including backup content, for the given backup ids.
     *
     * @param backupIds backup ids
     * @return set of backup models
     */
    Set<BackupModel> getBackupsContent(@NonNull Set<Long> backupIds);

    /**
     * Get createTime of the first backup from the database
     *
     * @param account current account
     * @return first create time
     */
    Long getFirstBackupCreateTimeCustom(SystemAccount account);


    /**
     * Searches backups in memory
     *
     * @param backupSearchRequest specification for backup search
     * @return backup search results
     */
    @Transactional(readOnly = true)
    BackupSearchResult inMemorySearch(@NonNull BackupSearchRequest backupSearchRequest,
                                      @NonNull SystemAccount currentAccount);


    /**
     * Searches backups on-disk.
     * <p>
     * This queries the on-disk database directly and performs search operations on the on-disk dataset
     *
     * @param backupSearchRequest specification for backup search
     * @return backup search results
     */
    @Transactional(readOnly = true)
    BackupSearchResult databaseSearch(@NonNull BackupSearchRequest backupSearchRequest,
                                      @NonNull SystemAccount currentAccount,
                                      @NonNull DatabaseType databaseType);

    /**
     * Gets devices with backups for export according to {@code exportType}
     *
     * @param account         account which the devices belong to
     * @param deviceExportType device export type
     * @return devices with backups for export
     */
    @Transactional(readOnly = true)
    List<Device> getDevicesWithBackupsForExport(@NonNull SystemAccount account,
                                                @NonNull ExportType deviceExportType);


    /**
     * Deletes all associated backups with given devices using single transaction
     *
     * @param devices devices for which backups associated with will be deleted
     * @return number of deleted backups
     */
    @Transactional
    long deleteBackupsForDevices(@NonNull Set<Device> devices);


    /**
     * Fetches backups according to the given command
     */
    @Transactional(readOnly = true)
    List<Backup> doFetchBackup(@NonNull BackupGetCommand backupGetCommand);


    /**
     * Counts backups according to the given command
     */
    @Transactional(readOnly = true)
    long doFetchCount(@NonNull BackupCountCommand backupCountCommand);


    /**
     * Keeps only the latest backups according to the given retention count
     *
     * @return number of deleted backups
     */
    @Transactional
    long keepLatestBackupsBasedOnRetention(int retentionCount);
}
