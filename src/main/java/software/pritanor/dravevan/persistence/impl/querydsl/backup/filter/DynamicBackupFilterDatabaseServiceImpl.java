/*
 * Wraps DynamicBackupFilterRepository lookups, an untag update and a bulk delete in
 * OperationResult values for DynamicBackupFilterDatabaseService callers. Lookups map each entity
 * page to DynamicBackupFilter models through DynamicBackupFilterMapper. Every lookup takes its
 * paging from RepositoryUtils.getDefaultPageable, never from the caller. Methods given identity
 * lists return early on an empty list. Repository exceptions are logged and rethrown, so every
 * result built here is a success.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.backup.filter;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.RepositoryUtils;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterRepository;
import net.dravevan.data.schema.backup.filter.BackupFilterType;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Component;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilter;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;

@Slf4j
@Component
@RequiredArgsConstructor
public class DynamicBackupFilterDatabaseServiceImpl implements DynamicBackupFilterDatabaseService {

    @NonNull
    private final DynamicBackupFilterRepository filterRepository;

    @NonNull
    private final DynamicBackupFilterMapper filterMapper;

    @Override
    public @NonNull OperationResult<Page<DynamicBackupFilter>> findAllByIdentityIn(@NonNull List<Identity> identities) {
        log.debug("[findAllByIdentityIn] dynamic backup filters identities = '{}'", identities);

        // No identities cannot match anything, so an empty page is returned before the repository
        // is reached.
        if (identities.isEmpty()) {
            log.debug("[findAllByIdentityIn] returning success of empty page due to empty identities");
            return OperationResult.ofSuccess(Page.empty());
        }

        final Page<DynamicBackupFilter> backupFilters;
        try {
            // Paging is fixed by RepositoryUtils.getDefaultPageable, so callers cannot pick the
            // page or its size; Page.map keeps that page's metadata while mapping each entity.
            backupFilters = this.filterRepository.findAllByIdentityIn(identities, RepositoryUtils.getDefaultPageable())
                    .map(filterMapper::toModel);
        } catch (Exception e) {
            // Here, in the other lookups and in untag, failures are logged at error level and then
            // rethrown unchanged.
            log.error("[findAllByIdentityIn] failed to find dynamic backup filters", e);
            throw e;
        }

        log.debug("[findAllByIdentityIn] returning = '{}'", backupFilters);
        return OperationResult.ofSuccess(backupFilters);
    }

    @Override
    public @NonNull OperationResult<Page<DynamicBackupFilter>> findAllByTagIdentityInAndFilterType(
            @NonNull BackupFilterType filterType,
            @NonNull List<Identity> tagIdentities
    ) {
        log.debug("[findAllByTagIdInAndFilterType] dynamic backup filter type = '{}', tag identities = '{}'",
                filterType, tagIdentities);

        // Only the tag identities are checked for emptiness; @NonNull already rejects a null
        // filterType.
        if (tagIdentities.isEmpty()) {
            log.debug("[findAllByTagIdentityInAndFilterType] returning success of empty page due to empty identities");
            return OperationResult.ofSuccess(Page.empty());
        }

        final Page<DynamicBackupFilter> backupFilters;
        try {
            backupFilters = this.filterRepository.findAllByTagIdentityInAndFilterType(filterType, tagIdentities, RepositoryUtils.getDefaultPageable())
                    .map(filterMapper::toModel);
        } catch (Exception e) {
            log.error("[findAllByTagIdInAndFilterType] failed to find dynamic backup filters", e);
            throw e;
        }

        log.debug("[findAllByTagIdInAndFilterType] returning = '{}'", backupFilters);
        return OperationResult.ofSuccess(backupFilters);
    }

    @Override
    public @NonNull OperationResult<Page<DynamicBackupFilter>> findAllByFilterAndDeviceType(
            @NonNull BackupFilterType filterType,
            @NonNull DeviceType deviceType
    ) {
        log.debug("[findAllByFilterAndDeviceType] dynamic backup filters type = '{}', deviceType = '{}'",
                filterType, deviceType);

        final Page<DynamicBackupFilter> backupFilters;
        try {
            // Both arguments are single values that cannot be null, so unlike the other lookups
            // this one has no empty-input shortcut and always queries the repository.
            backupFilters = this.filterRepository.findAllByFilterAndDeviceType(filterType, deviceType,
                    RepositoryUtils.getDefaultPageable()).map(filterMapper::toModel);
        } catch (Exception e) {
            log.error("[findAllByFilterAndDeviceType] failed to find dynamic backup filters", e);
            throw e;
        }

        log.debug("[findAllByFilterAndDeviceType] returning = '{}'", backupFilters);
        return OperationResult.ofSuccess(backupFilters);
    }

    @Override
    public @NonNull OperationResult<Long> untag(@NonNull Identity tagIdentity) {
        log.debug("[untag] tag identity = '{}'", tagIdentity);

        final Long updated;
        try {
            // The repository's count of updated rows is returned as is; with a single non-null
            // identity, there is no early return.
            updated = this.filterRepository.untag(tagIdentity);
        } catch (Exception e) {
            log.error("[untag] failed to find dynamic backup filters", e);
            throw e;
        }

        log.debug("[untag] returning = '{}'", updated);
        return OperationResult.ofSuccess(updated);
    }

    @Override
    public @NonNull OperationResult<Long> deleteAllByIdentityIn(@NonNull List<Identity> identities) {
        log.debug("[deleteAllByIdentityIn] dynamic backup filters identities = '{}'", identities);

        // An empty list deletes nothing, so 0 is reported without a repository call.
        if (identities.isEmpty()) {
            log.debug("[deleteAllByIdentityIn] returning success of 0 deleted due to empty identities");
            return OperationResult.ofSuccess(0L);
        }

        final Long deletedCount;
        try {
            deletedCount = this.filterRepository.deleteAllByIdentityIn(identities);
        } catch (Exception e) {
            // Unlike the other methods in this class, a delete failure is logged at debug rather
            // than error level before it is rethrown.
            log.debug("[deleteAllByIdentityIn] failed to delete dynamic backup filters", e);
            throw e;
        }

        log.debug("[deleteAllByIdentityIn] returning = '{}'", deletedCount);
        return OperationResult.ofSuccess(deletedCount);
    }

}
