/*
 * Compares two stored backups and supplies starting data for configuration search, fetching
 * repositories by class from the shared provider. A diff loads both backups by id and stops with a
 * ServiceException if either is missing. It then builds a filter-persistence helper from the
 * injected database service and mapper, fetches the ignored dynamic filters for each backup's
 * device, and rewrites each backup's bytes with matched content masked. Only after that does it
 * run the legacy Diff. The masking changes the loaded entities in place.
 */
package net.dravevan.service.priv.impl;

import java.util.Objects;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.backup.filters.dynamic.UserDefinedDynamicFilterApplier;
import net.dravevan.business.backup.filters.dynamic.adapter.persitence.DynamicBackupFilterPersistence;
import net.dravevan.business.backup.filters.dynamic.adapter.persitence.DynamicBackupFiltersPersistenceImpl;
import net.dravevan.business.diff.legacy.Diff;
import net.dravevan.business.diff.legacy.GroupedDiffResult;
import net.dravevan.common.exception.ServiceException;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.dto.ConfigSearchInitDataDto;
import net.dravevan.dto.DiffResult;
import net.dravevan.service.priv.PrivateBackupService;

import org.springframework.transaction.annotation.Transactional;

import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.backup.filter.DynamicBackupFilterMapper;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;

/**
 * Represents implementation of {@link PrivateBackupService}
 *
 */
@Slf4j
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class PrivateBackupServiceImpl implements PrivateBackupService {

    /**
     * Resolves repositories by their class; the backup and tag repositories are both reached
     * through it.
     */
    @NonNull
    private final RepositoryProvider repositoryProvider;

    @NonNull
    private final BackupDatabaseService backupDatabaseService;
    @NonNull
    private final BackupMapper backupMapper;

    /**
     * This service and the mapper below are used only to build a
     * DynamicBackupFiltersPersistenceImpl on each diff call.
     */
    @NonNull
    private final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;
    @NonNull
    private final DynamicBackupFilterMapper dynamicBackupFilterMapper;

    /**
     * Reloads the backup by the id of the given entity and returns the repository result as is.
     */
    @Override
    public BackupEntity loadBackupWithDevice(@NonNull final BackupEntity backup) {
        return repositoryProvider.lookup(BackupRepository.class).findById(backup.getId());
    }

    @Override
    @Transactional(readOnly = true, rollbackFor = {ServiceException.class})
    public DiffResult diff(@NonNull final Long origBackupId, @NonNull final Long revisedBackupId) throws ServiceException {

        log.info("Making diff with original backup id {} and revised backup id {}", origBackupId, revisedBackupId);

        BackupEntity origBackup = repositoryProvider.lookup(BackupRepository.class).findById(origBackupId);

        // The original is checked before the revised backup is loaded, so a missing original fails
        // first; for example, id 42 yields "Backup with ID: 42 not found".
        if (Objects.isNull(origBackup)) {
            throw new ServiceException(String.format("Backup with ID: %d not found", origBackupId));
        }

        BackupEntity revisedBackup = repositoryProvider.lookup(BackupRepository.class).findById(revisedBackupId);

        if (Objects.isNull(revisedBackup)) {
            throw new ServiceException(String.format("Backup with ID: %d not found", revisedBackupId));
        }

        // A new persistence helper is built per call from the two injected collaborators, so no
        // filter state is kept between diffs.
        DynamicBackupFilterPersistence dynamicBackupFiltersProvider = DynamicBackupFiltersPersistenceImpl.builder()
                .dynamicBackupFilterDatabaseService(dynamicBackupFilterDatabaseService)
                .dynamicBackupFilterMapper(dynamicBackupFilterMapper)
                .build();

        // Filters are looked up per device, so two backups from different devices can be masked
        // with different filter sets.
        Set<DeviceDynamicBackupFilterDto> ignoredFiltersForOriginal = dynamicBackupFiltersProvider.getIgnoredFilters(origBackup.getDevice());
        Set<DeviceDynamicBackupFilterDto> ignoredFiltersForRevised = dynamicBackupFiltersProvider.getIgnoredFilters(revisedBackup.getDevice());

        // Masking must come before the diff so that ignored dynamic content is compared only as
        // its marker text.
        applyIgnoredDynamicFiltersOnSingleBackup(origBackup, ignoredFiltersForOriginal);
        applyIgnoredDynamicFiltersOnSingleBackup(revisedBackup, ignoredFiltersForRevised);

        GroupedDiffResult diffResult = new Diff().diff(origBackup, revisedBackup, false);

        return DiffResult.builder()
                .origDevice(origBackup.getDevice())
                .revDevice(revisedBackup.getDevice())
                .diffResult(diffResult)
                .build();
    }

    /**
     * Replaces content matched by the given filters with the literal "<-filtered->" and writes the
     * result back onto the entity, changing it in place.
     */
    private void applyIgnoredDynamicFiltersOnSingleBackup(BackupEntity backup, Set<DeviceDynamicBackupFilterDto> ignoredDynamicBackupFilters) {

        UserDefinedDynamicFilterApplier filterApplier = UserDefinedDynamicFilterApplier.builder()
                .filteredTextRepresentation("<-filtered->")
                .filters(ignoredDynamicBackupFilters)
                .build();

        // Both the decode and the re-encode use the platform default charset, because neither call
        // names one.
        backup.setBytesBackup(filterApplier.filterDynamicContent(new String(backup.getBytesBackup())).getBytes());
    }

    @Override
    @Transactional(readOnly = true)
    public ConfigSearchInitDataDto getConfigSearchInitData(@NonNull SystemAccountEntity account) {

        // Tag names come from all tags, while the initial timestamp comes from a repository query
        // that takes the account.
        Set<String> tagNames = repositoryProvider.lookup(TagRepository.class).findAllTagNames();
        Long initialTimestamp = repositoryProvider.lookup(BackupRepository.class).getFirstBackupCreateTimeCustom(account);
        return ConfigSearchInitDataDto.builder()
                .tagNames(tagNames)
                .initialTimestamp(initialTimestamp)
                .build();
    }

}
