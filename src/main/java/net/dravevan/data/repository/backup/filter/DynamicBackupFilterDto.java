/*
 * A mutable transfer object for a backup filter, holding its matching rule, its target and its tag
 * and device-type sets with their restricted-access flags. Equality and hash code use only id, so
 * two instances with the same id are equal whatever their other fields hold.
 */
package net.dravevan.data.repository.backup.filter;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;
import net.dravevan.data.schema.backup.filter.BackupFilterType;

import software.pritanor.core_api.shared.DeviceType;

@Builder
@ToString
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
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
    private boolean tagRestrictedAccess;
    private boolean deviceTypeRestrictedAccess;

    /**
     * Copies field by field, but the tags and deviceTypes sets are shared by reference, so
     * changing a set through the copy also changes the original's.
     */
    public DynamicBackupFilterDto copy() {
        DynamicBackupFilterDto dto = new DynamicBackupFilterDto();

        dto.setId(this.getId());
        dto.setName(this.getName());
        dto.setType(this.getType());
        dto.setCondition(this.getCondition());
        dto.setText(this.getText());
        dto.setAppliedTo(this.getAppliedTo());
        dto.setTags(this.getTags());
        dto.setDeviceTypes(this.getDeviceTypes());
        dto.setTagRestrictedAccess(this.isTagRestrictedAccess());
        dto.setDeviceTypeRestrictedAccess(this.isDeviceTypeRestrictedAccess());

        return dto;
    }
}
