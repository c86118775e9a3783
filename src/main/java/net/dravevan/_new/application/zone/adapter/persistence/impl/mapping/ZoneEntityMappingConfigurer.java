/*
 * Configures a ModelMapper to convert zone domain models to persistence entities and back. The
 * configure method registers both directions on the given mapper. In each direction the property
 * mappings run first, and then a post-converter copies the identity, because the model keeps id
 * and uuid in one Identity while the entity keeps them as separate fields. Nested remote core and
 * NetXMS proxy data are mapped only when the source holds them.
 */
package net.dravevan._new.application.zone.adapter.persistence.impl.mapping;

import java.util.Objects;

import lombok.NonNull;

import net.dravevan._new.application.zone.domain.NetxmsProxyInfoModel;
import net.dravevan._new.application.zone.domain.RemoteCoreInfoModel;
import net.dravevan._new.application.zone.domain.ZoneModel;
import net.dravevan.common.lang.Identity;
import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;
import net.dravevan.data.schema.zone.RemoteCoreDataEntity;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.modelmapper.Converter;
import org.modelmapper.ModelMapper;

public final class ZoneEntityMappingConfigurer {

    /**
     * When the model has no identity, the entity's id and uuid stay as the property mapping left
     * them, as for a model that has not been stored yet.
     */
    private static final Converter<ZoneModel, ZoneEntity> IDENTITY_TO_ENTITY_CONVERTER = context -> {
        Identity identity = context.getSource().getIdentity();
        ZoneEntity entity = context.getDestination();
        if (Objects.nonNull(identity)) {
            entity.setId(identity.getId());
            entity.setUuid(identity.getUuid());
        }
        return entity;
    };

    /**
     * Always replaces the model's identity with one built from whatever id and uuid the entity
     * holds.
     */
    private static final Converter<ZoneEntity, ZoneModel> IDENTITY_TO_MODEL_CONVERTER = context -> {
        ZoneEntity entity = context.getSource();
        ZoneModel model = context.getDestination();
        model.setIdentity(Identity.of(entity.getId(), entity.getUuid()));
        return model;
    };

    private ZoneEntityMappingConfigurer() {
    }

    /**
     * Lombok rejects a null mapper with a NullPointerException. ModelMapper's createTypeMap
     * refuses a type pair that already has a type map, so a second call on the same mapper fails.
     */
    public static void configure(@NonNull final ModelMapper modelMapper) {
        configureModelToEntityMapping(modelMapper);
        configureEntityToModelMapping(modelMapper);
    }

    private static void configureModelToEntityMapping(final ModelMapper modelMapper) {
        // The proxy models carry no row id: the entities' id is not to be matched from their
        // coreId or tcpProxyNodeId.
        modelMapper.createTypeMap(RemoteCoreInfoModel.class, RemoteCoreDataEntity.class)
            .addMappings(mapping -> mapping.skip(RemoteCoreDataEntity::setId));
        // Both proxy maps skip setId, so when a zone's nested proxy model is converted through
        // them the mapper never writes the entity id.
        modelMapper.createTypeMap(NetxmsProxyInfoModel.class, NetxmsProxyDataEntity.class)
            .addMappings(mapping -> mapping.skip(NetxmsProxyDataEntity::setId));
        // A null remote core or proxy model is skipped rather than written, so the entity field
        // keeps its value. The default flag is bound by hand because the getter and setter names
        // differ. The identity is applied last by IDENTITY_TO_ENTITY_CONVERTER.
        modelMapper.createTypeMap(ZoneModel.class, ZoneEntity.class)
            .addMappings(mapping -> mapping.when(context -> context.getSource() != null)
                .map(ZoneModel::getRemoteCoreInfoModel, (entity, remoteCoreData) -> entity.setRemoteCoreData((RemoteCoreDataEntity) remoteCoreData)))
            .addMappings(mapping -> mapping.when(context -> context.getSource() != null)
                .map(ZoneModel::getNetxmsProxyInfoModel, (entity, netxmsProxyData) -> entity.setNetxmsProxyData((NetxmsProxyDataEntity) netxmsProxyData)))
            .addMappings(mapping -> mapping.map(ZoneModel::getIsDefault, ZoneEntity::setDefault))
            .setPostConverter(IDENTITY_TO_ENTITY_CONVERTER);
    }

    private static void configureEntityToModelMapping(final ModelMapper modelMapper) {
        // The model is switched with changeToRemoteZone or changeToNetxmsZone only when the entity
        // holds that kind of data, and a null side skips its call. If both are set, both calls
        // run.
        modelMapper.createTypeMap(ZoneEntity.class, ZoneModel.class)
            .addMappings(mapping -> mapping.when(context -> context.getSource() != null)
                .map(source -> source.getRemoteCoreData(), ZoneModel::changeToRemoteZone))
            .addMappings(mapping -> mapping.when(context -> context.getSource() != null)
                .map(source -> source.getNetxmsProxyData(), ZoneModel::changeToNetxmsZone))
            .addMappings(mapping -> mapping.map(ZoneEntity::getDefault, ZoneModel::setIsDefault))
            .setPostConverter(IDENTITY_TO_MODEL_CONVERTER);
    }
}
