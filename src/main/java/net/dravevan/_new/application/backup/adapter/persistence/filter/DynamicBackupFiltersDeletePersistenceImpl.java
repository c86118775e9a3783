/*
 * Deletes dynamic backup filters through the database service. The command's ids are turned into
 * identities, and the matching filters are read. Every filter for those identities is then
 * deleted, and the filters read beforehand are returned.
 */
package net.dravevan._new.application.backup.adapter.persistence.filter;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.use_case.filter.filter_delete.DynamicBackupFiltersDeleteCommand;
import net.dravevan.common.lang.Identity;

import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilter;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;

@Slf4j
@Builder
@RequiredArgsConstructor
public class DynamicBackupFiltersDeletePersistenceImpl implements DynamicBackupFiltersDeletePersistence {

    @NonNull
    private final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;

    @Override
    public Set<DynamicBackupFilter> deleteBackupFilter(@NonNull final DynamicBackupFiltersDeleteCommand command) {

        // Any id that Identity.of maps to null is dropped, so only convertible ids reach the
        // lookup and the delete.
        final List<Identity> identities = command.getBackupFiltersIds().stream()
                .map(Identity::of)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // The filters are read before the delete so that they can be returned after they are
        // removed.
        final List<DynamicBackupFilter> backupFilters = dynamicBackupFilterDatabaseService.findAllByIdentityIn(identities).getData().getContent();

        // The delete is driven by the identity list, not by the filters just fetched.
        dynamicBackupFilterDatabaseService.deleteAllByIdentityIn(identities);

        // The result is a HashSet, so filters that compare equal collapse into one entry.
        return new HashSet<>(backupFilters);
    }
}
