/*
 * Creates a dynamic backup filter by copying the command's DTO field by field into a new entity
 * and saving it through the repository taken from the provider. The filter's target depends on the
 * applied-to type. For TAG, the tag names are resolved to tag entities through the tag repository.
 * For any other type, the DTO's device types are copied as given. Only one of the two target
 * collections is ever set on the new entity.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence;

import java.util.HashSet;
import java.util.List;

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
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.domain.commands.DynamicBackupFiltersCreateCommand;

@Slf4j
@Builder
@AllArgsConstructor
public class DynamicBackupFiltersCreatePersistenceImpl implements DynamicBackupFiltersCreatePersistence {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    public void createBackupFilter(DynamicBackupFiltersCreateCommand dynamicBackupFiltersCreateCommand) {

        // The entity is fully assembled first, including the tag lookup, and only then passed to
        // save.
        repositoryProvider.lookup(DynamicBackupFilterRepository.class)
                .save(assembleDomainFromDto(dynamicBackupFiltersCreateCommand.getBackupFilter()));
    }

    private DynamicBackupFilterEntity assembleDomainFromDto(DynamicBackupFilterDto dynamicBackupFilterDto) {
        DynamicBackupFilterEntity dynamicBackupFilter = new DynamicBackupFilterEntity();

        // The DTO's id is copied as is, so save receives whatever id the caller put in the DTO.
        dynamicBackupFilter.setId(dynamicBackupFilterDto.getId());
        dynamicBackupFilter.setName(dynamicBackupFilterDto.getName());
        dynamicBackupFilter.setType(dynamicBackupFilterDto.getType());
        dynamicBackupFilter.setConditionType(dynamicBackupFilterDto.getCondition());
        dynamicBackupFilter.setText(dynamicBackupFilterDto.getText());
        dynamicBackupFilter.setAppliedToType(dynamicBackupFilterDto.getAppliedTo());

        // The applied-to type decides which target is filled: TAG uses tag entities, and every
        // other value uses device types.
        if (dynamicBackupFilterDto.getAppliedTo().equals(BackupFilterAppliedType.TAG)) {
            // Tag names are resolved through the tag repository. The returned list goes into a
            // HashSet, so entries that are equal under equals collapse to one.
            List<TagEntity> tags = repositoryProvider.lookup(TagRepository.class).findByNames(dynamicBackupFilterDto.getTags());

            dynamicBackupFilter.setTags(new HashSet<>(tags));
        } else {
            // Filters not applied to tags take the DTO's device types directly and leave tags
            // unset.
            dynamicBackupFilter.setDeviceTypes(dynamicBackupFilterDto.getDeviceTypes());
        }
        return dynamicBackupFilter;
    }
}
