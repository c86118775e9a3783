/*
 * Immutable, builder-built view of a filter with only id, name, condition and text. toString
 * quotes name and text, and it prints null fields as "null".
 */
package net.dravevan.service.priv.impl.device.backup.dynamic_filter.adapter.web.dto;

import lombok.Builder;
import lombok.Getter;
import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;

@Getter
@Builder
public class DeviceDynamicBackupFilterDto {

    private final Long id;
    private final String name;
    private final BackupFilterConditionType condition;
    private final String text;

    @Override
    public String toString() {
        return "DeviceDynamicBackupFilterDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", condition=" + condition +
                ", text='" + text + '\'' +
                '}';
    }

}
