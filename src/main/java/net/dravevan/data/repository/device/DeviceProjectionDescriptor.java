/*
 * Holds one FieldDescriptor per device attribute in an immutable object built with Lombok's
 * builder and read through generated getters. Every field is marked @Default, so a builder that
 * sets nothing still yields all sixteen descriptors: four from FieldDescriptor.fetch() and twelve
 * built with no options. A caller overrides only the fields it names on the builder.
 */
package net.dravevan.data.repository.device;

import lombok.Builder;
import lombok.Builder.Default;
import lombok.Getter;

import net.dravevan.data.repository.FieldDescriptor;

@Getter
@Builder
public final class DeviceProjectionDescriptor {

    /**
     * id, createTime, uuid and address are the only fields whose default comes from
     * FieldDescriptor.fetch() rather than an empty builder.
     */
    @Default
    private final FieldDescriptor id = FieldDescriptor.fetch();
    @Default
    private final FieldDescriptor createTime = FieldDescriptor.fetch();
    @Default
    private final FieldDescriptor uuid = FieldDescriptor.fetch();
    @Default
    private final FieldDescriptor address = FieldDescriptor.fetch();
    /**
     * From here to the end, every default is FieldDescriptor.builder().build(), a descriptor with
     * none of its builder options set.
     */
    @Default
    private final FieldDescriptor description = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor vendor = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor type = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor model = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor zoneNumber = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor deviceState = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor lastJobStatus = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor managed = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor tagged = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor hasDynamicBackupFilters = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor hasComments = FieldDescriptor.builder().build();
    @Default
    private final FieldDescriptor deviceVariablesCount = FieldDescriptor.builder().build();

}
