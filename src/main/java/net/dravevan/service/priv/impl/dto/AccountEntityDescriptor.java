/*
 * Holds one FieldDescriptor per account field and is built with the Lombok builder, so any field
 * left unset takes the default declared here.
 */
package net.dravevan.service.priv.impl.dto;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.service.device.dto.FieldDescriptor;

@Getter
@Builder
public class AccountEntityDescriptor {
    /**
     * The id, createTime and username fields default to FieldDescriptor.fetch(). The other fields
     * default to a descriptor built with only the builder's defaults.
     */
    @Builder.Default
    private final FieldDescriptor id = FieldDescriptor.fetch();

    @Builder.Default
    private final FieldDescriptor createTime = FieldDescriptor.fetch();

    @Builder.Default
    private final FieldDescriptor username = FieldDescriptor.fetch();

    @Builder.Default
    private final FieldDescriptor password = FieldDescriptor.builder().build();

    @Builder.Default
    private final FieldDescriptor passwordLength = FieldDescriptor.builder().build();

    @Builder.Default
    private final FieldDescriptor authType = FieldDescriptor.builder().build();

    @Builder.Default
    private final FieldDescriptor role = FieldDescriptor.builder().build();
}
