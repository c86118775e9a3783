/*
 * Creates a dynamic backup filter by copying the command's filter DTO, field by field, into a
 * fresh entity and saving it through the repository taken from the provider. What the filter
 * applies to decides what else the entity gets. A TAG filter gets tag entities resolved from the
 * DTO's tag names. Any other filter gets the DTO's device types. The entity never receives both
 * from this path.
 */
package net.dravevan._new.application.backup.adapter.persistence.filter;

import java.util.HashSet;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.backup.use_case.filter.filter_create.DynamicBackupFiltersCreateCommand;
import net.dravevan.data.repository.RepositoryProvider;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterRepository;
import net.dravevan.data.repository.tag.TagRepository;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.data.schema.tag.TagEntity;

@Slf4j
@Builder
@RequiredArgsConstructor
public class DynamicBackupFiltersCreatePersistenceImpl implements DynamicBackupFiltersCreatePersistence {

    @NonNull
    private final RepositoryProvider repositoryProvider;

    @Override
    public void createBackupFilter(final DynamicBackupFiltersCreateCommand dynamicBackupFiltersCreateCommand) {
        // The entity is fully assembled, including any tag lookup, before the save call runs.
        this.repositoryProvider.lookup(DynamicBackupFilterRepository.class).save(assembleDomainFromDto(dynamicBackupFiltersCreateCommand.getBackupFilter()));
    }

    private DynamicBackupFilterEntity assembleDomainFromDto(final DynamicBackupFilterDto dynamicBackupFilterDto) {
        DynamicBackupFilterEntity dynamicBackupFilter = new DynamicBackupFilterEntity();

        // The DTO's id is copied as given, so the repository's save receives whatever id the DTO
        // carries.
        dynamicBackupFilter.setId(dynamicBackupFilterDto.getId());
        dynamicBackupFilter.setName(dynamicBackupFilterDto.getName());
        dynamicBackupFilter.setType(dynamicBackupFilterDto.getType());
        dynamicBackupFilter.setConditionType(dynamicBackupFilterDto.getCondition());
        dynamicBackupFilter.setText(dynamicBackupFilterDto.getText());
        dynamicBackupFilter.setAppliedToType(dynamicBackupFilterDto.getAppliedTo());

        // Calling equals on the applied-to value throws if the DTO has none. Any value other than
        // TAG takes the device-type branch.
        if (dynamicBackupFilterDto.getAppliedTo().equals(BackupFilterAppliedType.TAG)) {
            // Tag names are resolved to stored tag entities. Copying the list into a HashSet drops
            // any entities that compare equal.
            final List<TagEntity> tags = repositoryProvider.lookup(TagRepository.class).findByNames(dynamicBackupFilterDto.getTags());
            dynamicBackupFilter.setTags(new HashSet<>(tags));
        } else {
            // Non-tag filters are given only the DTO's device types, and their tags are left
            // unset.
            dynamicBackupFilter.setDeviceTypes(dynamicBackupFilterDto.getDeviceTypes());
        }

        return dynamicBackupFilter;
    }
}
