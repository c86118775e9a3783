/*
 * Holds one FieldDescriptor per backup field for callers to set through the Lombok builder; unless
 * overridden, id and createTime default to FieldDescriptor.fetch() and the other four fields to a
 * default-built descriptor, all exposed through generated getters.
 */
package net.dravevan.data.repository.backup;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.repository.FieldDescriptor;

@Getter
@Builder
public class BackupEntityDescriptor {

    @Builder.Default
    private final FieldDescriptor id = FieldDescriptor.fetch();

    @Builder.Default
    private final FieldDescriptor createTime = FieldDescriptor.fetch();

    @Builder.Default
    private final FieldDescriptor lastValidTime = FieldDescriptor.builder().build();

    @Builder.Default
    private final FieldDescriptor device = FieldDescriptor.builder().build();

    @Builder.Default
    private final FieldDescriptor bytesBackup = FieldDescriptor.builder().build();

    @Builder.Default
    private final FieldDescriptor type = FieldDescriptor.builder().build();
}
