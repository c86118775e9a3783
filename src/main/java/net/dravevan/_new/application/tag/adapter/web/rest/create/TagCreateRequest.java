package net.dravevan._new.application.tag.adapter.web.rest.create;

import lombok.Data;

import net.dravevan.data.schema.backup.BackupStrippingPolicy;

/**
 * Body of a tag create request; the class-level constraint checks it.
 */
@Data
@TagCreateRequestConstraint
public final class TagCreateRequest {

    private String name;
    private BackupStrippingPolicy backupStrippingPolicy;

    @Override
    public String toString() {
        return "TagCreateRequest{" +
                "name='" + name + '\'' +
                ", backupStrippingPolicy=" + backupStrippingPolicy +
                '}';
    }
}
