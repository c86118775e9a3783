/*
 * Declares the MapStruct mapping between Zone models and ZoneEntity rows. Scalar fields are copied
 * by name, with the model's primary flag stored as the entity's default flag, while devices, tags,
 * netxms proxy data and remote core data are excluded from the generated copy. The @AfterMapping
 * default methods then fill tags, proxy data and remote core data, checking Hibernate
 * initialization first so mapping an entity does not load them. Unloaded collections become empty
 * and unloaded single proxies become id-only models. Nested objects are converted through mapper
 * instances returned by Mappers.getMapper.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.zone;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.data.schema.zone.RemoteCoreDataEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import software.pritanor.dravevan.persistence.impl.querydsl.comment.CommentMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.spi.tag.Tag;
import software.pritanor.dravevan.persistence.spi.zone.NetxmsProxyData;
import software.pritanor.dravevan.persistence.spi.zone.RemoteCoreData;
import software.pritanor.dravevan.persistence.spi.zone.Zone;

/**
 * The uses list names the mappers generated code may call for nested types; the tag hooks below
 * fetch TagMapper through Mappers.getMapper instead.
 */
@Mapper(uses = {DeviceMapper.class, CommentMapper.class, TagMapper.class})
public interface ZoneMapper {

    // The model property primary maps to the entity property default. The four associations marked
    // ignore are left to the hooks below, and devices are not set by any method in this mapper.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "uuid", target = "uuid"),
            @Mapping(source = "number", target = "number"),
            @Mapping(source = "name", target = "name"),
            @Mapping(source = "primary", target = "default"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "proxyType", target = "proxyType"),
            @Mapping(source = "collectDeviceOutput", target = "collectDeviceOutput"),
            @Mapping(source = "logLevel", target = "logLevel"),
            @Mapping(source = "remoteCoreData", target = "remoteCoreData", ignore = true),
            @Mapping(source = "netxmsProxyData", target = "netxmsProxyData", ignore = true),
            @Mapping(source = "devices", target = "devices", ignore = true),
            @Mapping(source = "tags", target = "tags", ignore = true),
            @Mapping(source = "devicesCount", target = "devicesCount"),
            @Mapping(source = "tagsCount", target = "tagsCount"),
            @Mapping(source = "proxyState", target = "proxyState")
    })
    ZoneEntity toEntity(Zone zone);

    // Mirror of toEntity: the entity's default flag becomes the model's primary flag, and the same
    // four associations are left out of the generated copy.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "uuid", target = "uuid"),
            @Mapping(source = "number", target = "number"),
            @Mapping(source = "name", target = "name"),
            @Mapping(source = "default", target = "primary"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "proxyType", target = "proxyType"),
            @Mapping(source = "collectDeviceOutput", target = "collectDeviceOutput"),
            @Mapping(source = "logLevel", target = "logLevel"),
            @Mapping(source = "remoteCoreData", target = "remoteCoreData", ignore = true),
            @Mapping(source = "netxmsProxyData", target = "netxmsProxyData", ignore = true),
            @Mapping(source = "devices", target = "devices", ignore = true),
            @Mapping(source = "tags", target = "tags", ignore = true),
            @Mapping(source = "devicesCount", target = "devicesCount"),
            @Mapping(source = "tagsCount", target = "tagsCount"),
            @Mapping(source = "proxyState", target = "proxyState")
    })
    Zone toModel(ZoneEntity entity);

    // Runs on the builder after toModel's scalar copy. A lazy tag collection that was never loaded
    // maps to an empty set instead of being fetched, so a model from such an entity reports no
    // tags.
    @AfterMapping
    default void toModelTags(@MappingTarget Zone.ZoneBuilder zone, ZoneEntity zoneEntity) {
        final Set<TagEntity> tagEntities = zoneEntity.getTags();
        final Set<Tag> tags = new HashSet<>();

        if (Hibernate.isInitialized(tagEntities)) {
            for (TagEntity tagEntity : tagEntities) {
                final Tag tag;

                // uninitialized lazy proxies are mapped by id only
                if (Hibernate.isInitialized(tagEntity)) {
                    tag = Mappers.getMapper(TagMapper.class).toModel(tagEntity);
                } else {
                    tag = Tag.builder().id(tagEntity.getId()).build();
                }

                tags.add(tag);
            }
        }

        // The tag set is stored on the builder that toModel builds after all hooks have run.
        zone.tags(tags).build();
    }

    // A null or empty model tag set gives an empty, non-null entity tag set; every model tag,
    // including id-only ones, is converted by TagMapper.toEntity.
    @AfterMapping
    default void toEntityTags(Zone zone, @MappingTarget ZoneEntity zoneEntity) {
        final Set<Tag> tagModels = zone.getTags();
        final Set<TagEntity> tagEntities = new HashSet<>();

        if (Objects.nonNull(tagModels) && !tagModels.isEmpty()) {
            for (Tag tag : tagModels) {
                TagEntity tagEntity = Mappers.getMapper(TagMapper.class).toEntity(tag);
                tagEntities.add(tagEntity);
            }
        }

        zoneEntity.setTags(tagEntities);
    }

    // A missing association leaves the builder's proxy data unset; an unloaded proxy is mapped to
    // a model holding only its id instead of reading its other fields.
    @AfterMapping
    default void toModelNetxmsProxyData(@MappingTarget Zone.ZoneBuilder zone, ZoneEntity zoneEntity) {
        final NetxmsProxyDataEntity proxyDataEntity = zoneEntity.getNetxmsProxyData();

        if (proxyDataEntity == null) {
            return;
        }

        final NetxmsProxyData proxyData;

        if (Hibernate.isInitialized(proxyDataEntity)) {
            proxyData = Mappers.getMapper(NetxmsProxyDataMapper.class).toModel(proxyDataEntity);
        } else {
            proxyData = NetxmsProxyData.builder().id(proxyDataEntity.getId()).build();
        }

        zone.netxmsProxyData(proxyData).build();
    }

    // A null model value leaves the entity's proxy data untouched; otherwise a new entity is built
    // from the model, so an id-only model yields an entity carrying only that id.
    @AfterMapping
    default void toEntityNetxmsProxyData(Zone zone, @MappingTarget ZoneEntity zoneEntity) {
        final NetxmsProxyData proxyData = zone.getNetxmsProxyData();

        if (proxyData == null) {
            return;
        }

        final NetxmsProxyDataEntity proxyDataEntity = Mappers.getMapper(NetxmsProxyDataMapper.class).toEntity(proxyData);

        zoneEntity.setNetxmsProxyData(proxyDataEntity);
    }

    // Same rules as toModelNetxmsProxyData: null stays unset, an unloaded proxy becomes an id-only
    // RemoteCoreData, a loaded one is fully copied.
    @AfterMapping
    default void toModelRemoteCoreData(@MappingTarget Zone.ZoneBuilder zone, ZoneEntity zoneEntity) {
        final RemoteCoreDataEntity remoteCoreDataEntity = zoneEntity.getRemoteCoreData();

        if (remoteCoreDataEntity == null) {
            return;
        }

        final RemoteCoreData remoteCoreData;

        if (Hibernate.isInitialized(remoteCoreDataEntity)) {
            remoteCoreData = Mappers.getMapper(RemoteCoreDataMapper.class).toModel(remoteCoreDataEntity);
        } else {
            remoteCoreData = RemoteCoreData.builder().id(remoteCoreDataEntity.getId()).build();
        }

        zone.remoteCoreData(remoteCoreData).build();
    }

    // Same rules as toEntityNetxmsProxyData, converting through RemoteCoreDataMapper.
    @AfterMapping
    default void toEntityRemoteCoreData(Zone zone, @MappingTarget ZoneEntity zoneEntity) {
        final RemoteCoreData proxyData = zone.getRemoteCoreData();

        if (proxyData == null) {
            return;
        }

        final RemoteCoreDataEntity remoteCoreDataEntity = Mappers.getMapper(RemoteCoreDataMapper.class).toEntity(proxyData);

        zoneEntity.setRemoteCoreData(remoteCoreDataEntity);
    }
}
