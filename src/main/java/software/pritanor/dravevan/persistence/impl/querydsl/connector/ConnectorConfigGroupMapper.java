package software.pritanor.dravevan.persistence.impl.querydsl.connector;

import java.util.LinkedHashSet;
import java.util.Set;

import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.ConnectorConfigGroupEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import software.pritanor.dravevan.persistence.impl.querydsl.connector.connector_config.ConnectorConfigMapper;
import software.pritanor.dravevan.persistence.spi.connector.ConnectorConfigGroup;
import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfig;

/**
 * MapStruct mapper for connector config group entity and model. The connector configs are set by
 * the after-mapping hooks; the tag is not mapped.
 */
@Mapper(uses = ConnectorConfigMapper.class)
public interface ConnectorConfigGroupMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "name", target = "name"),
            @Mapping(source = "description", target = "description"),
            @Mapping(target = "tag", ignore = true),
            @Mapping(source = "connectorConfigs", target = "connectorConfigs", ignore = true)
    })
    ConnectorConfigGroupEntity toEntity(ConnectorConfigGroup model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "name", target = "name"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "connectorConfigs", target = "connectorConfigs", ignore = true)
    })
    ConnectorConfigGroup toModel(ConnectorConfigGroupEntity entity);

    // An unloaded collection maps to an empty set and an unloaded config to an id-only model, so
    // mapping never forces a load.
    @AfterMapping
    default void toModelConnectorConfigs(@MappingTarget ConnectorConfigGroup.ConnectorConfigGroupBuilder connectorConfigGroup,
                                         ConnectorConfigGroupEntity connectorConfigGroupEntity) {
        final Set<ConnectorConfigEntity> configEntities = connectorConfigGroupEntity.getConnectorConfigs();
        final Set<ConnectorConfig> configs = new LinkedHashSet<>();

        if (configEntities != null && Hibernate.isInitialized(configEntities)) {
            for (final ConnectorConfigEntity configEntity : configEntities) {
                if (Hibernate.isInitialized(configEntity)) {
                    configs.add(Mappers.getMapper(ConnectorConfigMapper.class).toModel(configEntity));
                } else {
                    configs.add(ConnectorConfig.builder().id(configEntity.getId()).build());
                }
            }
        }

        connectorConfigGroup.connectorConfigs(configs).build();
    }

    // A null set on the model (an id-only group) leaves the entity's configs untouched.
    @AfterMapping
    default void toEntityConnectorConfigs(ConnectorConfigGroup connectorConfigGroup,
                                          @MappingTarget ConnectorConfigGroupEntity connectorConfigGroupEntity) {
        final Set<ConnectorConfig> configs = connectorConfigGroup.getConnectorConfigs();

        if (configs == null) {
            return;
        }

        final Set<ConnectorConfigEntity> configEntities = new LinkedHashSet<>();
        for (final ConnectorConfig config : configs) {
            final ConnectorConfigEntity configEntity = Mappers.getMapper(ConnectorConfigMapper.class).toEntity(config);
            configEntity.setConnectorConfigGroup(connectorConfigGroupEntity);
            configEntities.add(configEntity);
        }

        connectorConfigGroupEntity.setConnectorConfigs(configEntities);
    }
}
