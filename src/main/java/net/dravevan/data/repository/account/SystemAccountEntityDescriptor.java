/*
 * Holds one FieldDescriptor per account field, each replaceable through the builder. When a field
 * is not set, id, createTime and username default to FieldDescriptor.fetch(), while password,
 * passwordLength, authType and role default to a descriptor built with no options.
 */
package net.dravevan.data.repository.account;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.repository.FieldDescriptor;

@Builder
@Getter
public class SystemAccountEntityDescriptor {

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
