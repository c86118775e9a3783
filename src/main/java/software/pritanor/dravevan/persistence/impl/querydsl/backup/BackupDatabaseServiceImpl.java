/*
 * Adapts BackupRepository queries into OperationResult values for callers of
 * BackupDatabaseService. Each method logs its arguments and returns early on input that cannot
 * match anything. Otherwise it calls the repository once, turns entity results into Backup models
 * through BackupMapper, and wraps the outcome with OperationResult.ofSuccess. Repository
 * exceptions are logged at debug level and rethrown unchanged, so no method here builds a failure
 * result and errors reach the caller as exceptions.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.backup;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryUtils;
import net.dravevan.data.repository.backup.BackupEntityDescriptor;
import net.dravevan.data.repository.backup.BackupRepository;
import net.dravevan.data.repository.backup.search.BackupFilter;
import net.dravevan.data.repository.backup.search.BackupSearchResult;
import net.dravevan.data.repository.backup.search.DeviceFilter;
import net.dravevan.data.repository.backup.search.SearchSpecification;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.spi.backup.Backup;
import software.pritanor.dravevan.persistence.spi.backup.BackupDatabaseService;

@Slf4j
@Component
@RequiredArgsConstructor
public class BackupDatabaseServiceImpl implements BackupDatabaseService {

    @NonNull
    private final BackupRepository backupRepository;

    @NonNull
    private final BackupMapper backupMapper;

    @Override
    public @NonNull OperationResult<Page<Backup>> findAllByIdentityInAndFetchDevice(@NonNull List<Identity> identities) {
        log.debug("[findAllByIdentityInAndFetchDevice] identities = '{}'", identities);

        // An empty identity list returns Page.empty() without touching the repository, which gives
        // empty content and a total of zero.
        if (identities.isEmpty()) {
            log.debug("[findAllByIdentityInAndFetchDevice] returning = '{}'", Page.empty());
            return OperationResult.ofSuccess(Page.empty());
        }

        final Page<Backup> page;
        try {
            // Page.map converts each entity with backupMapper.toModel and keeps the repository
            // page's paging data, so the returned page reports the same totals.
            page = this.backupRepository.findAllByIdentityInAndFetchDevice(identities)
                    .map(backupMapper::toModel);

            log.debug(page.getContent().toString());
        } catch (Exception e) {
            log.debug("[findAllByIdentityInAndFetchDevice] failed ", e);
            throw e;
        }

        log.debug("[findAllByIdentityInAndFetchDevice] returning = '{}'", page);
        return OperationResult.ofSuccess(page);
    }

    @Override
    public @NonNull OperationResult<Page<Backup>> findAllLatestBackupsByDeviceIdentityIn(
            @NonNull List<Identity> deviceIdentities, @NonNull Pageable pageable) {
        log.debug("[findAllLatestBackupsByDeviceIdIn] deviceIds = '{}'", deviceIdentities);

        // Same empty-input rule as above: no device identities means an empty page, and the
        // caller's pageable is then not used at all.
        if (deviceIdentities.isEmpty()) {
            log.debug("[findAllLatestBackupsByDeviceIdIn] returning = '{}'", Page.empty());
            return OperationResult.ofSuccess(Page.empty());
        }

        // The query receives the pageable returned by RepositoryUtils.sortByIdIfUnsorted, not the
        // caller's pageable directly.
        final Pageable sortedPageable = RepositoryUtils.sortByIdIfUnsorted(pageable);

        final Page<Backup> page;
        try {
            page = this.backupRepository.findAllLatestBackupsByDeviceIdentityIn(deviceIdentities, sortedPageable)
                    .map(backupMapper::toModel);
        } catch (Exception e) {
            log.debug("[findAllLatestBackupsByDeviceIdIn] failed", e);
            throw e;
        }

        log.debug("[findAllLatestBackupsByDeviceIdIn] returning = '{}'", page);
        return OperationResult.ofSuccess(page);
    }

    @Override
    public @NonNull OperationResult<List<Backup>> findBackups(
            @NonNull Identity accountIdentity,
            Set<Long> backupReductionIds,
            Set<Long> deviceReductionIds,
            BackupEntityDescriptor entityDescriptor,
            Optional<Pageable> pageable
    ) {
        log.debug("[findBackups] accountIdentity = '{}', backupReduction = '{}', deviceReductionIds = '{}', entityDescriptor = '{}', pageable = '{}'",
                accountIdentity, backupReductionIds, deviceReductionIds, entityDescriptor, pageable);

        // The check is on the id and not on the identity, because @NonNull already rejects a null
        // identity; a null id yields an empty list with no repository call.
        if (Objects.isNull(accountIdentity.getId())) {
            log.debug("[findBackups] account identity empty");
            return OperationResult.ofSuccess(Collections.emptyList());
        }

        final List<Backup> backups;
        try {
            // The reduction sets, descriptor and optional pageable carry no @NonNull, so null
            // values pass through to the repository unchecked; the results are collected into a
            // new list of models.
            backups = this.backupRepository.findBackups(accountIdentity, backupReductionIds, deviceReductionIds, entityDescriptor, pageable)
                    .stream()
                    .map(backupMapper::toModel)
                    .collect(Collectors.toList());
        } catch (Exception e) {
            log.debug("[findBackups] failed ", e);
            throw e;
        }

        log.debug("[findBackups] returning = '{}'", backups);
        return OperationResult.ofSuccess(backups);
    }

    @Override
    public @NonNull OperationResult<Long> countBackups(
            @NonNull Identity accountIdentity,
            Set<Long> deviceReductionIds
    ) {
        log.debug("[countBackups] accountIdentity = '{}', deviceReduction = '{}'",
                accountIdentity, deviceReductionIds);

        // Mirrors findBackups: a null account id counts as zero backups without querying.
        if (Objects.isNull(accountIdentity.getId())) {
            log.debug("[countBackups] account identity empty");
            return OperationResult.ofSuccess(0L);
        }

        final long countOfBackups;
        try {
            countOfBackups = this.backupRepository.countBackups(accountIdentity, deviceReductionIds);
        } catch (Exception e) {
            log.debug("[countBackups] failed ", e);
            throw e;
        }

        log.debug("[countBackups] returning = '{}'", countOfBackups);
        return OperationResult.ofSuccess(countOfBackups);
    }

    @Override
    public @NonNull OperationResult<BackupSearchResult> databaseSearchInBackups(
            @NonNull SearchSpecification searchSpecification,
            @NonNull DeviceFilter deviceFilter,
            @NonNull BackupFilter backupFilter,
            Pageable pageable,
            @NonNull Identity accountIdentity
    ) {
        log.debug("[databaseSearchInBackups] searchSpecification = '{}', deviceFilter = '{}'," +
                        "backupFilter = '{}',pageable = '{}',accountIdentity = '{}'",
                searchSpecification, deviceFilter, backupFilter, pageable, accountIdentity);

        final BackupSearchResult result;
        try {
            // There is no empty-input shortcut here, and the repository's BackupSearchResult is
            // returned as built, with no model mapping; pageable has no @NonNull, so null reaches
            // the repository.
            result = this.backupRepository.databaseSearch(searchSpecification, deviceFilter, backupFilter, pageable, accountIdentity);
        } catch (Exception e) {
            log.debug("[databaseSearchInBackups] failed ", e);
            throw e;
        }

        log.debug("[databaseSearchInBackups] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

    @Override
    public @NonNull OperationResult<BackupSearchResult> inMemorySearchInBackups(
            @NonNull SearchSpecification searchSpecification,
            @NonNull DeviceFilter deviceFilter,
            @NonNull BackupFilter backupFilter,
            Pageable pageable,
            @NonNull Identity accountIdentity
    ) {
        log.debug("[inMemorySearchInBackups] searchSpecification = '{}', deviceFilter = '{}'," +
                        "backupFilter = '{}',pageable = '{}',accountIdentity = '{}'",
                searchSpecification, deviceFilter, backupFilter, pageable, accountIdentity);

        final BackupSearchResult result;
        try {
            // Same flow as databaseSearchInBackups, with identical arguments; the only difference
            // is that inMemorySearch is called instead of databaseSearch.
            result = this.backupRepository.inMemorySearch(searchSpecification, deviceFilter, backupFilter, pageable, accountIdentity);
        } catch (Exception e) {
            log.debug("[inMemorySearchInBackups] failed ", e);
            throw e;
        }

        log.debug("[inMemorySearchInBackups] returning = '{}'", result);
        return OperationResult.ofSuccess(result);
    }

}
