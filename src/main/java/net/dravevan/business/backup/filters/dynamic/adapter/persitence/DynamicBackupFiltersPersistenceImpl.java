/*
 * Collects the dynamic backup filters of one filter type that apply to a device and returns them
 * as DTOs. Two database lookups feed one set: first the filters bound to the device's type, then
 * the filters bound to any of the device's tags. Each lookup's results are mapped to entities
 * before joining the set. A lookup that is not successful adds nothing, so a failure yields a
 * smaller or empty set rather than an error. The two public getters differ only in the filter type
 * they pass.
 */
package net.dravevan.business.backup.filters.dynamic.adapter.persitence;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.data.repository.backup.filter.DeviceDynamicBackupFilterDto;
import net.dravevan.data.repository.backup.filter.DynamicBackupFilterToDtoConverter;
import net.dravevan.data.schema.AbstractEntity;
import net.dravevan.data.schema.backup.filter.BackupFilterType;
import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import org.springframework.data.domain.Page;

import software.pritanor.common.domain.error.operation.OperationResult;
import software.pritanor.dravevan.persistence.impl.querydsl.backup.filter.DynamicBackupFilterMapper;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilter;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilterDatabaseService;

@Builder
public class DynamicBackupFiltersPersistenceImpl implements DynamicBackupFilterPersistence {

    @NonNull
    private final DynamicBackupFilterDatabaseService dynamicBackupFilterDatabaseService;
    @NonNull
    private final DynamicBackupFilterMapper dynamicBackupFilterMapper;

    @Override
    public Set<DeviceDynamicBackupFilterDto> getIgnoredFilters(@NonNull DeviceEntity device) {
        return getDynamicBackupFilters(device, BackupFilterType.IGNORED);
    }

    @Override
    public Set<DeviceDynamicBackupFilterDto> getDeletedFilters(@NonNull DeviceEntity device) {
        return getDynamicBackupFilters(device, BackupFilterType.DELETED);
    }

    private Set<DeviceDynamicBackupFilterDto> getDynamicBackupFilters(DeviceEntity device, BackupFilterType filterType) {
        OperationResult<Page<DynamicBackupFilter>> backupFiltersByDeviceType = dynamicBackupFilterDatabaseService.findAllByFilterAndDeviceType(filterType, device.getType());

        // A filter found by both the type lookup and a tag lookup is kept once only if its mapped
        // entities are equal under the entity's equals.
        Set<DynamicBackupFilterEntity> filters = new HashSet<>();

        if (backupFiltersByDeviceType.isSuccessful()) {
            // Only the content of the returned page is read, so filters on any further pages are
            // not included.
            filters.addAll(backupFiltersByDeviceType.getData().getContent().stream()
                        .map(dynamicBackupFilterMapper::toEntity)
                        .collect(Collectors.toList()));
        }

        // The tag lookup is skipped for an untagged device, which avoids a query with an empty
        // identity list.
        if (!device.retrieveAllTags().isEmpty()) {
            OperationResult<Page<DynamicBackupFilter>> backupFiltersWithTag =
                    dynamicBackupFilterDatabaseService.findAllByTagIdentityInAndFilterType(filterType,
                            device.retrieveAllTags().stream()
                                    .map(AbstractEntity::getId)
                                    .map(Identity::of)
                                    .collect(Collectors.toList()));

            if (backupFiltersWithTag.isSuccessful()) {
                filters.addAll(backupFiltersWithTag.getData().getContent().stream()
                        .map(dynamicBackupFilterMapper::toEntity)
                        .collect(Collectors.toList()));
            }
        }
        return DynamicBackupFilterToDtoConverter.convertDomainToDeviceDynamicBackupFilterDto(filters);
    }
}
