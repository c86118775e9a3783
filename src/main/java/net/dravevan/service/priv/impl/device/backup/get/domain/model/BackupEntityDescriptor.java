/*
 * Holds one FieldDescriptor for each backup field: id, createTime, lastValidTime, device,
 * bytesBackup and type.
 */
package net.dravevan.service.priv.impl.device.backup.get.domain.model;

import lombok.Getter;

import net.dravevan.service.device.dto.FieldDescriptor;

@Getter
@lombok.Builder(builderClassName = "BackupEntityDescriptorBuilder")
public class BackupEntityDescriptor {

    /**
     * Only id and createTime default to FieldDescriptor.fetch(); every other field defaults to a
     * descriptor built with no settings.
     */
    @lombok.Builder.Default
    private final FieldDescriptor id = FieldDescriptor.fetch();
    @lombok.Builder.Default
    private final FieldDescriptor createTime = FieldDescriptor.fetch();
    @lombok.Builder.Default
    private final FieldDescriptor lastValidTime = FieldDescriptor.builder().build();
    @lombok.Builder.Default
    private final FieldDescriptor device = FieldDescriptor.builder().build();
    @lombok.Builder.Default
    private final FieldDescriptor bytesBackup = FieldDescriptor.builder().build();
    @lombok.Builder.Default
    private final FieldDescriptor type = FieldDescriptor.builder().build();
}
