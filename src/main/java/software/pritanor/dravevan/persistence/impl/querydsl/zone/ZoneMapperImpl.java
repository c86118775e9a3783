/*
 * Implements ZoneMapper as a Spring component. Each direction copies the scalar fields one to one,
 * then calls that direction's three hooks for tags, netxms proxy data and remote core data; null
 * input returns null. Devices are not copied in either direction.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.zone;

import net.dravevan.data.schema.zone.ZoneEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.zone.Zone;

@Component
public class ZoneMapperImpl implements ZoneMapper {

    @Override
    public ZoneEntity toEntity(Zone model) {
        if (model == null) {
            return null;
        }

        ZoneEntity zoneEntity = new ZoneEntity();

        zoneEntity.setId(model.getId());
        zoneEntity.setCreateTime(model.getCreateTime());
        zoneEntity.setUuid(model.getUuid());
        zoneEntity.setNumber(model.getNumber());
        zoneEntity.setName(model.getName());
        // The model's primary flag is stored in the entity's default property, matching the
        // renamed pair in ZoneMapper's annotations.
        zoneEntity.setDefault(model.isPrimary());
        zoneEntity.setDescription(model.getDescription());
        zoneEntity.setProxyType(model.getProxyType());
        zoneEntity.setCollectDeviceOutput(model.isCollectDeviceOutput());
        zoneEntity.setLogLevel(model.getLogLevel());
        zoneEntity.setDevicesCount(model.getDevicesCount());
        zoneEntity.setTagsCount(model.getTagsCount());
        zoneEntity.setProxyState(model.getProxyState());

        // Hooks run after the scalar copy and each sets only its own association, so their order
        // among themselves does not change the result.
        toEntityTags(model, zoneEntity);
        toEntityNetxmsProxyData(model, zoneEntity);
        toEntityRemoteCoreData(model, zoneEntity);

        return zoneEntity;
    }

    @Override
    public Zone toModel(ZoneEntity entity) {
        if (entity == null) {
            return null;
        }

        Zone.ZoneBuilder zone = Zone.builder();

        zone.id(entity.getId());
        zone.createTime(entity.getCreateTime());
        zone.uuid(entity.getUuid());
        zone.number(entity.getNumber());
        zone.name(entity.getName());
        zone.primary(entity.getDefault());
        zone.description(entity.getDescription());
        zone.proxyType(entity.getProxyType());
        zone.collectDeviceOutput(entity.isCollectDeviceOutput());
        zone.logLevel(entity.getLogLevel());
        zone.devicesCount(entity.getDevicesCount());
        zone.tagsCount(entity.getTagsCount());
        zone.proxyState(entity.getProxyState());

        toModelTags(zone, entity);
        toModelNetxmsProxyData(zone, entity);
        toModelRemoteCoreData(zone, entity);

        // Building happens after the hooks so the tags and nested data they put on the builder are
        // part of the returned Zone.
        return zone.build();
    }
}
