/*
 * Converts persisted dynamic backup filter entities into web DTOs in two shapes. The full shape
 * copies the entity fields, keeps only the tag names the caller's account tags allow, and flags
 * whether the caller's tags or device types fall short of what the filter uses. The device shape
 * carries only id, name, condition and text. Both outputs are LinkedHashSets, so they keep the
 * iteration order of the input collection.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.persistence.converter;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DeviceDynamicBackupFilterDto;
import net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto.DynamicBackupFilterDto;

import software.pritanor.core_api.shared.DeviceType;

public class DynamicBackupFilterToDtoConverter {

    /**
     * An empty accountTags or deviceTypes means no restriction: every tag is shown and the
     * matching flag stays false. Example: account tags [1, 2] and a TAG filter with tags {1, 3}
     * give only tag 1's name and tagRestrictedAccess true.
     */
    public static Set<DynamicBackupFilterDto> convertDomainToDynamicBackupFilterDto(Collection<DynamicBackupFilterEntity> domains, Set<DeviceType> deviceTypes, List<Long> accountTags) {
        return domains.stream()
                .map(domain -> getDynamicBackupFilterDtoBuilder(domain)
                        .tags(convertTagsToDto(domain.getTags(), accountTags))
                        .tagRestrictedAccess(hasTagRestrictedAccess(accountTags, domain.getTags(), domain.getAppliedToType()))
                        .deviceTypeRestrictedAccess(hasDeviceTypeRestrictedAccess(deviceTypes, domain.getDeviceTypes()))
                        .build())
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Null device types become an empty set, and a non-null set is copied, so the DTO never holds
     * null or the entity's own set.
     */
    private static DynamicBackupFilterDto.DynamicBackupFilterDtoBuilder getDynamicBackupFilterDtoBuilder(DynamicBackupFilterEntity filter) {
        return DynamicBackupFilterDto
                .builder()
                .id(filter.getId())
                .name(filter.getName())
                .type(filter.getType())
                .condition(filter.getConditionType())
                .text(filter.getText())
                .appliedTo(filter.getAppliedToType())
                .deviceTypes(filter.getDeviceTypes() == null ? new HashSet<>() : new HashSet<>(filter.getDeviceTypes()));
    }

    private static boolean hasTagRestrictedAccess(List<Long> accountTags, Set<TagEntity> filterTags, BackupFilterAppliedType appliedTo) {
        if (accountTags.isEmpty()) {
            return false;
        }
        // Only filters applied to tags can be tag-restricted.
        if (!appliedTo.equals(BackupFilterAppliedType.TAG)) {
            return false;
        }

        // True when any filter tag id is missing from the account's tags; a filter with no tags
        // gives false.
        return !accountTags.containsAll(filterTags.stream().map(AbstractEntity::getId).collect(Collectors.toSet()));
    }

    private static boolean hasDeviceTypeRestrictedAccess(Set<DeviceType> allAccessibleDeviceTypes, Set<DeviceType> filterDeviceTypes) {
        // Example: accessible {A} and filter {A, B} give true; null or empty filter types give
        // false, as does an empty accessible set.
        return !allAccessibleDeviceTypes.isEmpty() && filterDeviceTypes != null && !filterDeviceTypes.isEmpty() && !allAccessibleDeviceTypes.containsAll(filterDeviceTypes);
    }

    public static Set<DeviceDynamicBackupFilterDto> convertDomainToDeviceDynamicBackupFilterDto(Collection<DynamicBackupFilterEntity> domains) {
        Set<DeviceDynamicBackupFilterDto> dtos = new LinkedHashSet<>();
        domains.forEach(domain -> {
            DeviceDynamicBackupFilterDto dto = DeviceDynamicBackupFilterDto.builder()
                    .id(domain.getId())
                    .name(domain.getName())
                    .condition(domain.getConditionType())
                    .text(domain.getText())
                    .build();
            dtos.add(dto);
        });
        return dtos;
    }

    private static Set<String> convertTagsToDto(Set<TagEntity> tags, List<Long> accountTags) {
        // An empty accountTags keeps every tag. The result is a HashSet, so name order is lost and
        // equal names collapse into one.
        return tags.stream()
                .filter(x -> accountTags.isEmpty() || accountTags.contains(x.getId()))
                .map(TagEntity::getName)
                .collect(Collectors.toSet());
    }

}
