/*
 * Updates an existing dynamic backup filter and saves it. It loads the stored entity by the DTO's
 * id, overwrites its scalar fields, and rebuilds either its tag set or its device-type set. Both
 * collections are cleared and refilled in place rather than replaced. The side that is not chosen
 * is emptied, so the saved entity keeps only one kind of target.
 */
package net.dravevan._new.application.backup.adapter.persistence.filter;

import java.util.HashSet;
import java.util.Set;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.use_case.filter.filter_update.DynamicBackupFiltersUpdateCommand;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterRepository;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Transactional
@Builder
@RequiredArgsConstructor
public class DynamicBackupFiltersUpdatePersistenceImpl implements DynamicBackupFiltersUpdatePersistence {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    public void updateBackupFilter(final DynamicBackupFiltersUpdateCommand dynamicBackupFiltersUpdateCommand) {
        // The entity is loaded and edited completely before the save.
        this.repositoryProvider.lookup(DynamicBackupFilterRepository.class).save(assembleDomainFromDto(dynamicBackupFiltersUpdateCommand.getBackupFilter()));
    }

    private DynamicBackupFilterEntity assembleDomainFromDto(final DynamicBackupFilterDto backupFilter) {

        // The stored entity is edited rather than rebuilt, so fields not set below, such as its
        // id, keep their stored values.
        DynamicBackupFilterEntity fetchedBackupFilter = this.repositoryProvider.lookup(DynamicBackupFilterRepository.class).findById(backupFilter.getId());

        fetchedBackupFilter.setName(backupFilter.getName());
        fetchedBackupFilter.setType(backupFilter.getType());
        fetchedBackupFilter.setConditionType(backupFilter.getCondition());
        fetchedBackupFilter.setText(backupFilter.getText());
        fetchedBackupFilter.setAppliedToType(backupFilter.getAppliedTo());

        // This uses the same test as the create path. TAG rebuilds the tags, and any other value
        // rebuilds the device types.
        if (backupFilter.getAppliedTo().equals(BackupFilterAppliedType.TAG)) {
            // Tags are cleared and refilled inside the entity's existing collection, which getTags
            // is expected to return non-null.
            fetchedBackupFilter.getTags().clear();
            fetchedBackupFilter.getTags().addAll(fetchTags(backupFilter.getTags()));
            // A stored filter may have no device-type set, so device types are cleared only when a
            // set is present and non-empty.
            if (fetchedBackupFilter.getDeviceTypes() != null && !fetchedBackupFilter.getDeviceTypes().isEmpty()) {
                fetchedBackupFilter.getDeviceTypes().clear();
            }
        } else {
            // A missing device-type set is created first, so that the clear and addAll below have
            // a collection to work on.
            if (fetchedBackupFilter.getDeviceTypes() == null) {
                fetchedBackupFilter.setDeviceTypes(new HashSet<>());
            }

            fetchedBackupFilter.getDeviceTypes().clear();
            fetchedBackupFilter.getDeviceTypes().addAll(backupFilter.getDeviceTypes());
            // Clearing the tags stops a device-type filter from still pointing at tags it held
            // before.
            fetchedBackupFilter.getTags().clear();

        }

        return fetchedBackupFilter;
    }

    /**
     * Resolves tag names to entities through the tag repository, and the HashSet removes entities
     * that compare equal.
     */
    private Set<TagEntity> fetchTags(final Set<String> tags) {
        return new HashSet<>(this.repositoryProvider.lookup(TagRepository.class).findByNames(tags));
    }
}
