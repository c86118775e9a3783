package net.dravevan.data.repository.tag;

import lombok.Builder;
import lombok.Getter;

import net.dravevan.data.repository.FieldDescriptor;

/**
 * Which tag fields a TagFilter query fetches and searches. Id, create time and name are fetched
 * unless set otherwise.
 */
@Builder
@Getter
public class TagEntityDescriptor {

    public static TagEntityDescriptor theDefault() {
        return TagEntityDescriptor.builder().build();
    }

    @Builder.Default
    private final FieldDescriptor id = FieldDescriptor.fetch();
    @Builder.Default
    private final FieldDescriptor createTime = FieldDescriptor.fetch();
    @Builder.Default
    private final FieldDescriptor name = FieldDescriptor.fetch();
    @Builder.Default
    private final FieldDescriptor stripSensitiveDataPolicy = FieldDescriptor.theDefault();
    @Builder.Default
    private final FieldDescriptor directlyTaggedDevicesCount = FieldDescriptor.theDefault();
    @Builder.Default
    private final FieldDescriptor byZoneTaggedDevicesCount = FieldDescriptor.theDefault();
    @Builder.Default
    private final FieldDescriptor accountsCount = FieldDescriptor.theDefault();
    @Builder.Default
    private final FieldDescriptor pushPresetsCount = FieldDescriptor.theDefault();
    @Builder.Default
    private final FieldDescriptor source = FieldDescriptor.theDefault();

}
