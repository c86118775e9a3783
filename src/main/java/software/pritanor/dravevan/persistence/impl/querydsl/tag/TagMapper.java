/*
 * Declares the MapStruct mapping between Tag and TagEntity. Scalar fields and the four counters
 * are copied directly. The zone set and connector config group are handled by hand-written
 * @AfterMapping methods, and devices, push presets and accounts are skipped in both directions.
 * Toward the model, the hooks check Hibernate initialization so lazy zones or a lazy group become
 * id-only models instead of being loaded. Toward the entity, each zone and the group are converted
 * through their own mappers obtained from Mappers.getMapper.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.tag;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;
import net.dravevan.data.schema.tag.TagEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import software.pritanor.dravevan.persistence.impl.querydsl.account.account_to_tag.SystemAccountToTagMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.connector.ConnectorConfigGroupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.job.push.PushPresetMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.zone.ZoneMapper;
import software.pritanor.dravevan.persistence.spi.connector.ConnectorConfigGroup;
import software.pritanor.dravevan.persistence.spi.tag.Tag;
import software.pritanor.dravevan.persistence.spi.zone.Zone;

/**
 * The listed mappers are available to generated code, but zones and the group are converted in the
 * default methods below through Mappers.getMapper.
 */
@Mapper(uses = {DeviceMapper.class, PushPresetMapper.class, SystemAccountToTagMapper.class})
public interface TagMapper {

    // Relations are ignored here. Zones and the group are filled in afterwards by toEntityZones
    // and toEntityGroup, while devices, push presets and accounts are never set on the entity.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "uuid", target = "uuid"),
            @Mapping(source = "name", target = "name"),
            @Mapping(source = "stripSensitiveDataPolicy", target = "stripSensitiveDataPolicy"),
            @Mapping(target = "connectorConfigGroup", ignore = true),
            @Mapping(target = "devices", ignore = true),
            @Mapping(target = "zones", ignore = true),
            @Mapping(target = "pushPresets", ignore = true),
            @Mapping(target = "accounts", ignore = true),
            @Mapping(source = "directlyTaggedDevicesCount", target = "directlyTaggedDevicesCount"),
            @Mapping(source = "byZoneTaggedDevicesCount", target = "byZoneTaggedDevicesCount"),
            @Mapping(source = "accountsCount", target = "accountsCount"),
            @Mapping(source = "pushPresetsCount", target = "pushPresetsCount"),
            @Mapping(source = "source", target = "source"),
    })
    TagEntity toEntity(Tag model);

    // Same field list as toEntity; zones and connectorConfigGroup reach the builder through
    // toModelZones and toModelGroup.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "uuid", target = "uuid"),
            @Mapping(source = "name", target = "name"),
            @Mapping(source = "stripSensitiveDataPolicy", target = "stripSensitiveDataPolicy"),
            @Mapping(target = "connectorConfigGroup", ignore = true),
            @Mapping(target = "devices", ignore = true),
            @Mapping(target = "zones", ignore = true),
            @Mapping(target = "pushPresets", ignore = true),
            @Mapping(target = "accounts", ignore = true),
            @Mapping(source = "directlyTaggedDevicesCount", target = "directlyTaggedDevicesCount"),
            @Mapping(source = "byZoneTaggedDevicesCount", target = "byZoneTaggedDevicesCount"),
            @Mapping(source = "accountsCount", target = "accountsCount"),
            @Mapping(source = "pushPresetsCount", target = "pushPresetsCount"),
            @Mapping(source = "source", target = "source"),
    })
    Tag toModel(TagEntity entity);

    // Runs after the scalar fields are set on the builder. If the zone collection is an
    // uninitialized lazy collection, it is left unread and the tag gets an empty set, so no query
    // is issued. An initialized collection is walked element by element.
    @AfterMapping
    default void toModelZones(@MappingTarget Tag.TagBuilder tag, TagEntity tagEntity) {
        final Set<ZoneEntity> zoneEntities = tagEntity.getZones();
        final Set<Zone> zones = new HashSet<>();
        if (Hibernate.isInitialized(zoneEntities)) {
            for (ZoneEntity zoneEntity: zoneEntities) {
                Zone zone;
                if (Hibernate.isInitialized(zoneEntity)) {
                    zone = Mappers.getMapper(ZoneMapper.class).toModel(zoneEntity);
                }else {
                    // lazy proxy, only the id is available without loading
                    zone = Zone.builder().id(zoneEntity.getId()).build();
                }
                zones.add(zone);
            }
        }
        // The builder's zones are replaced by the new set. The object from build() here is not
        // kept; the caller builds the final Tag from the same builder.
        tag.zones(zones).build();
    }

    @AfterMapping
    default void toEntityZones(Tag tag, @MappingTarget TagEntity tagEntity) {
        final Set<Zone> zones = tag.getZones();
        final Set<ZoneEntity> zoneEntities = new HashSet<>();
        for (Zone zone: zones) {
            final ZoneEntity zoneEntity = Mappers.getMapper(ZoneMapper.class).toEntity(zone);
            zoneEntities.add(zoneEntity);
        }
        tagEntity.setZones(zoneEntities);
    }

    @AfterMapping
    default void toModelGroup(@MappingTarget Tag.TagBuilder tag, TagEntity tagEntity) {
        final ConnectorConfigGroupEntity connectorConfigGroupEntity = tagEntity.getConnectorConfigGroup();
        final ConnectorConfigGroup group;
        if (Hibernate.isInitialized(connectorConfigGroupEntity)) {
            group = Mappers.getMapper(ConnectorConfigGroupMapper.class).toModel(connectorConfigGroupEntity);
        } else {
            group = ConnectorConfigGroup.builder().id(connectorConfigGroupEntity.getId()).build();
        }
        tag.connectorConfigGroup(group).build();
    }

    @AfterMapping
    default void toEntityGroup(Tag tag, @MappingTarget TagEntity tagEntity) {
        final ConnectorConfigGroup connectorConfigGroup = tag.getConnectorConfigGroup();
        final ConnectorConfigGroupMapper connectorMapper = Mappers.getMapper(ConnectorConfigGroupMapper.class);
        final ConnectorConfigGroupEntity groupEntity = connectorMapper.toEntity(connectorConfigGroup);
        tagEntity.setConnectorConfigGroup(groupEntity);
    }
}
