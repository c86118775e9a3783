/*
 * Updates an existing dynamic backup filter in one transaction. It loads the stored entity by the
 * DTO's id, overwrites its scalar fields, replaces its tag or device-type target, and saves it.
 * Unlike creation, the target collections on the loaded entity are cleared and refilled in place
 * rather than replaced with new sets. The target not in use is emptied, so a filter switched
 * between TAG and device types ends up with only one kind of target.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence;

import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.tag.adapter.persistence.impl.repository.TagRepository;
import net.dravevan.business.database.RepositoryProvider;
import net.dravevan.business.database.repository.DynamicBackupFilterRepository;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersUpdateCommand;

import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Transactional
@Builder
@AllArgsConstructor
public class DynamicBackupFiltersUpdatePersistenceImpl implements DynamicBackupFiltersUpdatePersistence {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    public void updateBackupFilter(DynamicBackupFiltersUpdateCommand dynamicBackupFiltersUpdateCommand) {

        repositoryProvider.lookup(DynamicBackupFilterRepository.class)
                .save(assembleDomainFromDto(dynamicBackupFiltersUpdateCommand.getBackupFilter()));
    }

    private DynamicBackupFilterEntity assembleDomainFromDto(DynamicBackupFilterDto backupFilter) {

        // The id is the only thing used to locate the stored row. The loaded entity is modified in
        // place and then handed to save.
        DynamicBackupFilterEntity fetchedBackupFilter = repositoryProvider.lookup(DynamicBackupFilterRepository.class)
                .findById(backupFilter.getId());

        fetchedBackupFilter.setName(backupFilter.getName());
        fetchedBackupFilter.setType(backupFilter.getType());
        fetchedBackupFilter.setConditionType(backupFilter.getCondition());
        fetchedBackupFilter.setText(backupFilter.getText());
        fetchedBackupFilter.setAppliedToType(backupFilter.getAppliedTo());

        // TAG refills tags and empties device types. Any other type does the reverse.
        if (backupFilter.getAppliedTo().equals(BackupFilterAppliedType.TAG)) {

            // Clearing and then adding keeps the same tag collection instance the loaded entity
            // already holds.
            fetchedBackupFilter.getTags().clear();
            fetchedBackupFilter.getTags().addAll(fetchTags(backupFilter.getTags()));

            // Device types may be null on a loaded entity, which the else branch also allows for.
            // An empty set needs no clearing.
            if(fetchedBackupFilter.getDeviceTypes() != null && !fetchedBackupFilter.getDeviceTypes().isEmpty()) {
                fetchedBackupFilter.getDeviceTypes().clear();
            }
        } else {
            // A null device-type set is replaced by an empty HashSet first, so the clear and
            // addAll below always have a collection to work on.
            if(fetchedBackupFilter.getDeviceTypes() == null) {
                fetchedBackupFilter.setDeviceTypes(new HashSet<>());
            }
            fetchedBackupFilter.getDeviceTypes().clear();
            fetchedBackupFilter.getDeviceTypes().addAll(backupFilter.getDeviceTypes());
            // getTags is dereferenced without a null check here and in the TAG branch. The loaded
            // entity must therefore carry a non-null tag collection.
            fetchedBackupFilter.getTags().clear();
        }

        return fetchedBackupFilter;
    }

    /**
     * Resolves tag names through the tag repository and copies the result into a new HashSet for
     * addAll above.
     */
    private Set<TagEntity> fetchTags(Set<String> tags) {

        return new HashSet<>(repositoryProvider.lookup(TagRepository.class).findByNames(tags));
    }
}
