/*
 * Declares the MapStruct mapping between DynamicBackupFilter models and DynamicBackupFilterEntity
 * entities. Scalar fields map by name, while tags and deviceTypes are excluded from that mapping
 * and filled by the @AfterMapping hooks once the scalars are set. The model-building hooks check
 * Hibernate.isInitialized so that mapping does not read unloaded lazy data. Tags in both
 * directions go through the TagMapper obtained from the MapStruct Mappers factory.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.backup.filter;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.data.schema.backup.filter.DynamicBackupFilterEntity;
import net.dravevan.data.schema.tag.TagEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import software.pritanor.core_api.shared.DeviceType;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.spi.backup.filter.DynamicBackupFilter;
import software.pritanor.dravevan.persistence.spi.tag.Tag;

@Mapper
public abstract class DynamicBackupFilterMapper {

    /**
     * The ignore = true entries keep MapStruct from copying tags and device types itself, so only
     * the hooks below set them.
     */
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "name", target = "name"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "conditionType", target = "conditionType"),
            @Mapping(source = "text", target = "text"),
            @Mapping(source = "appliedToType", target = "appliedToType"),
            @Mapping(target = "tags", source = "tags", ignore = true),
            @Mapping(target = "deviceTypes", source = "deviceTypes", ignore = true)
    })
    public abstract DynamicBackupFilterEntity toEntity(DynamicBackupFilter model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "name", target = "name"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "conditionType", target = "conditionType"),
            @Mapping(source = "text", target = "text"),
            @Mapping(source = "appliedToType", target = "appliedToType"),
            @Mapping(target = "tags", source = "tags", ignore = true),
            @Mapping(target = "deviceTypes", source = "deviceTypes", ignore = true)
    })
    public abstract DynamicBackupFilter toModel(DynamicBackupFilterEntity entity);

    /**
     * An uninitialized Hibernate collection is replaced by a new empty set, so a filter loaded
     * without its device types maps to none; an initialized set goes to the builder unchanged.
     */
    @AfterMapping
    public void toModelDeviceTypes(@MappingTarget DynamicBackupFilter.DynamicBackupFilterBuilder dynamicBackupFilterBuilder,
                                   DynamicBackupFilterEntity dynamicBackupFilterEntity) {
        final Set<DeviceType> deviceTypes = dynamicBackupFilterEntity.getDeviceTypes();
        Set<DeviceType> mappedTypes = new HashSet<>();

        if (Hibernate.isInitialized(deviceTypes)) {
            mappedTypes = deviceTypes;
        }
        // The object from build() is discarded; only the builder's state matters, and the caller's
        // own build() makes the final model.
        dynamicBackupFilterBuilder
                .deviceTypes(mappedTypes)
                .build();
    }

    @AfterMapping
    public void toEntityDeviceTypes(DynamicBackupFilter dynamicBackupFilter,
                                    @MappingTarget DynamicBackupFilterEntity dynamicBackupFilterEntity) {
        dynamicBackupFilterEntity
                .setDeviceTypes(dynamicBackupFilter.getDeviceTypes());
    }

    @AfterMapping
    public void toModelTags(@MappingTarget DynamicBackupFilter.DynamicBackupFilterBuilder dynamicBackupFilterBuilder,
                            DynamicBackupFilterEntity dynamicBackupFilterEntity) {
        final Set<TagEntity> tags = dynamicBackupFilterEntity.getTags();
        Set<Tag> mappedTags = new HashSet<>();

        // Example: an initialized set of three tags, one still an unloaded proxy, gives two tags
        // converted by TagMapper and one Tag built with only its id; an uninitialized set gives an
        // empty set.
        if (Hibernate.isInitialized(tags)) {
            for (TagEntity tagEntity : dynamicBackupFilterEntity.getTags()) {
                if (Hibernate.isInitialized(tagEntity)) {
                    mappedTags.add(Mappers.getMapper(TagMapper.class).toModel(tagEntity));
                } else {
                    mappedTags.add(Tag.builder()
                            .id(tagEntity.getId())
                            .build());
                }
            }
        }

        dynamicBackupFilterBuilder
                .tags(mappedTags)
                .build();
    }

    @AfterMapping
    public void toEntityTags(DynamicBackupFilter dynamicBackupFilter,
                             @MappingTarget DynamicBackupFilterEntity dynamicBackupFilterEntity) {

        Set<TagEntity> mappedTags = new HashSet<>();
        // The model's tag set must not be null, since the loop reads it directly; each tag is
        // converted with TagMapper.toEntity into a new set.
        for (Tag tag : dynamicBackupFilter.getTags()) {
            mappedTags.add(Mappers.getMapper(TagMapper.class).toEntity(tag));
        }
        dynamicBackupFilterEntity
                .setTags(mappedTags);
    }
}
