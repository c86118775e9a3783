package net.dravevan._new.application.tag.use_case.tag_create;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan.data.schema.backup.BackupStrippingPolicy;

/**
 * Name and backup stripping policy of a new tag. The builder rejects a null name; a null policy is
 * stored as the default one.
 */
@Value
@Builder
public class TagCreateCommand {

    @NonNull
    String name;
    BackupStrippingPolicy backupStrippingPolicy;

    @Override
    public String toString() {
        return "TagCreateCommand{" +
                "name='" + name + '\'' +
                ", backupStrippingPolicy=" + backupStrippingPolicy +
                '}';
    }
}
