package net.dravevan._new.application.tag.adapter.web.rest.get;

import lombok.Data;

import net.dravevan.data.schema.backup.BackupStrippingPolicy;

/**
 * A tag as REST v3 returns it.
 */
@Data
public final class TagDto {

    private String uuid;
    private String name;
    private BackupStrippingPolicy backupStrippingPolicy;

    @Override
    public String toString() {
        return "TagDto{" +
                "uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", backupStrippingPolicy=" + backupStrippingPolicy +
                '}';
    }
}
