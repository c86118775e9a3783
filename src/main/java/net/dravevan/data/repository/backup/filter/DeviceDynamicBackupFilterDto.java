/*
 * A read-only snapshot of a backup filter's id, name, condition and match text, built through the
 * Lombok builder. Its toString wraps name and text in single quotes, so empty or padded values
 * stay visible.
 */
package net.dravevan.data.repository.backup.filter;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.schema.backup.filter.BackupFilterConditionType;

@Builder
@Getter
public class DeviceDynamicBackupFilterDto {
    private final Long              id;
    private final String            name;
    private final BackupFilterConditionType condition;
    private final String            text;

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
