/*
 * Deletes dynamic backup filters by id using a QueryDSL predicate. It loads every entity whose id
 * is in the command's id collection, deletes exactly that loaded set and returns it to the caller.
 * Unlike the other implementations here, the repository is injected directly instead of being
 * looked up through a provider.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence;

import com.querydsl.core.BooleanBuilder;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.business.database.repository.DynamicBackupFilterRepository;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.data.schema.backup.filter.QDynamicBackupFilterEntity;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersDeleteCommand;

@Slf4j
@Builder
@AllArgsConstructor
public class DynamicBackupFiltersDeletePersistenceImpl implements DynamicBackupFiltersDeletePersistence {

    @NonNull
    private final DynamicBackupFilterRepository dynamicBackupFilterRepository;

    @Override
    public Set<DynamicBackupFilterEntity> deleteBackupFilter(@NonNull DynamicBackupFiltersDeleteCommand command) {
        // Ids with no matching row are simply missing from the result. For example, asking for ids
        // 1, 2 and 3 when only 1 and 3 exist loads, deletes and returns two entities.
        Set<DynamicBackupFilterEntity> backupFilters = StreamSupport.stream(
                dynamicBackupFilterRepository.findAll(new BooleanBuilder(
                                QDynamicBackupFilterEntity.dynamicBackupFilterEntity.id.in(command.getBackupFiltersIds())))
                        .spliterator(), false)
                .collect(Collectors.toSet());
        // Deleting the loaded entities rather than the raw ids ties the returned set to what was
        // actually removed.
        dynamicBackupFilterRepository.deleteAll(backupFilters);
        return backupFilters;
    }
}
