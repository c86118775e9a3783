/*
 * Mutable web view of a dynamic backup filter, filled by the converter's builder or by setters.
 * Equality and hash code use only id. In a Set, two DTOs with the same id count as one whatever
 * their other fields, and DTOs with a null id are all equal.
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;
import net.dravevan.data.schema.backup.filter.BackupFilterType;

import software.pritanor.core_api.shared.DeviceType;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class DynamicBackupFilterDto {

    @EqualsAndHashCode.Include
    private Long id;

    private String name;

    private BackupFilterType type;

    private BackupFilterConditionType condition;

    private String text;

    private BackupFilterAppliedType appliedTo;

    private Set<String> tags;

    private Set<DeviceType> deviceTypes;

    /**
     * True when the caller's account tags do not cover every tag of a TAG filter.
     */
    private boolean tagRestrictedAccess;

    private boolean deviceTypeRestrictedAccess;

    /**
     * The copy is a separate object, but its tags and deviceTypes are the same set instances as
     * the source's. A change to one set's contents shows in both.
     */
    public DynamicBackupFilterDto copy(){
        DynamicBackupFilterDto dto = new DynamicBackupFilterDto();
        dto.setId(getId());
        dto.setName(getName());
        dto.setType(getType());
        dto.setCondition(getCondition());
        dto.setText(getText());
        dto.setAppliedTo(getAppliedTo());
        dto.setTags(getTags());
        dto.setDeviceTypes(getDeviceTypes());
        dto.setTagRestrictedAccess(isTagRestrictedAccess());
        dto.setDeviceTypeRestrictedAccess(isDeviceTypeRestrictedAccess());

        return dto;
    }
}
