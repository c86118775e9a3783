package software.pritanor.dravevan.persistence.spi.backup.filter;

import java.util.Set;

import lombok.Builder;
import lombok.Value;

import net.dravevan.data.schema.backup.filter.BackupFilterAppliedType;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;
import net.dravevan.data.schema.backup.filter.BackupFilterType;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.dravevan.persistence.spi.tag.Tag;

/**
 * Persistence layer representation of a dynamic backup filter.
 */
@Value
@Builder(toBuilder = true)
public class DynamicBackupFilter {

    Long id;
    Long createTime;
    String name;
    BackupFilterType type;
    BackupFilterConditionType conditionType;
    String text;
    BackupFilterAppliedType appliedToType;
    Set<Tag> tags;
    Set<DeviceType> deviceTypes;
}
