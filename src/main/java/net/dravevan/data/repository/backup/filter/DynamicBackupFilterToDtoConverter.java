/*
 * Turns dynamic backup filter entities into DTOs for two views, keeping the input order in a
 * LinkedHashSet. The account view copies the filter fields, keeps only the tag names the account
 * may see, and flags filters that reach tags or device types outside the caller's access. An empty
 * account tag list, or an empty set of accessible device types, counts as access to everything.
 * The device view copies only the id, name, condition and text.
 */
package net.dravevan.data.repository.backup.filter;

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

import software.pritanor.core_api.shared.DeviceType;

public class DynamicBackupFilterToDtoConverter {

    /**
     * Each entity produces one DTO in iteration order; the same accountTags feed both the tag-name
     * filtering and the tag restriction flag.
     */
    public static Set<DynamicBackupFilterDto> convertDomainToDynamicBackupFilterDto(Collection<DynamicBackupFilterEntity> domains, Set<DeviceType> deviceTypes, List<Long> accountTags) {

        return domains.stream().map(domain -> getDynamicBackupFilterDtoBuilder(domain)
                .tags(convertTagsToDto(domain.getTags(), accountTags))
                .tagRestrictedAccess(hasTagRestrictedAccess(accountTags, domain.getTags(), domain.getAppliedToType()))
                .deviceTypeRestrictedAccess(hasDeviceTypeRestrictedAccess(deviceTypes, domain.getDeviceTypes()))
                .build()).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static DynamicBackupFilterDto.DynamicBackupFilterDtoBuilder getDynamicBackupFilterDtoBuilder(DynamicBackupFilterEntity e) {
        // The device types are copied into a new HashSet, so the DTO holds its own set rather than
        // the entity's.
        return DynamicBackupFilterDto.builder()
                .id(e.getId())
                .name(e.getName())
                .type(e.getType())
                .condition(e.getConditionType())
                .text(e.getText())
                .appliedTo(e.getAppliedToType())
                .deviceTypes(new HashSet<>(e.getDeviceTypes()));
    }

    /**
     * Restricted only when the account has tags, the filter applies to tags, and some filter tag
     * id is missing from the account's list. Account tags [1, 2] against filter tags {1, 3} gives
     * true. A filter with no tags gives false, because containsAll of an empty set is true.
     */
    private static boolean hasTagRestrictedAccess(List<Long> accountTags, Set<TagEntity> filterTags, BackupFilterAppliedType appliedTo) {

        if (accountTags.isEmpty() ) {
            return false;
        }

        if (!appliedTo.equals(BackupFilterAppliedType.TAG)) {
            return false;
        }

        return !accountTags.containsAll(filterTags.stream().map(AbstractEntity::getId).collect(Collectors.toSet()));
    }

    /**
     * Checks whether the filter targets device types the user cannot access.
     * <p>
     * empty {@code allAccessibleDeviceTypes} = user has access to all device types
     *
     * @param allAccessibleDeviceTypes All accessible device types for user
     * @param filterDeviceTypes        device types on filter entity
     */
    private static boolean hasDeviceTypeRestrictedAccess(Set<DeviceType> allAccessibleDeviceTypes, Set<DeviceType> filterDeviceTypes) {
        // A filter with no device types is never restricted. Accessible {X} against filter {X, Y}
        // gives true; against filter {X} it gives false.
        return !allAccessibleDeviceTypes.isEmpty() && !filterDeviceTypes.isEmpty() && !allAccessibleDeviceTypes.containsAll(filterDeviceTypes);
    }

    /**
     * No access flags or tags are computed here; the LinkedHashSet keeps the entities' iteration
     * order.
     */
    public static Set<DeviceDynamicBackupFilterDto> convertDomainToDeviceDynamicBackupFilterDto(Collection<DynamicBackupFilterEntity> domains) {
        Set<DeviceDynamicBackupFilterDto> dtos = new LinkedHashSet<>();

        domains.forEach(domain -> {
            DeviceDynamicBackupFilterDto dto = DeviceDynamicBackupFilterDto
                    .builder()
                    .id(domain.getId())
                    .name(domain.getName())
                    .condition(domain.getConditionType())
                    .text(domain.getText())
                    .build();

            dtos.add(dto);
        });

        return dtos;
    }

    /**
     * Keeps the names of tags whose id is in accountTags, or every name when accountTags is empty.
     * The result is a plain set, so order is lost and equal names from different tags collapse
     * into one.
     */
    private static Set<String> convertTagsToDto(Set<TagEntity> tags, List<Long> accountTags) {
        return tags.stream()
                .filter(x -> accountTags.isEmpty() || accountTags.contains(x.getId()))
                .map(TagEntity::getName)
                .collect(Collectors.toSet());
    }
}
