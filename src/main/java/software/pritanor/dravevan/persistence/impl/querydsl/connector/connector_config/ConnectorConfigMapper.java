/*
 * Declares the MapStruct conversion for connector configs. The declarative mappings copy id,
 * createTime, enabled and type, and ignore the group and port relations. Two default after-mapping
 * hooks then fill the ports once the scalar fields are set. They convert each port through a
 * PortMapper obtained from Mappers.getMapper. The group link is not mapped by either method, so it
 * is absent on both the entity and the model this mapper produces.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.connector.connector_config;

import java.util.LinkedHashSet;
import java.util.Set;

import net.dravevan.data.schema.connector.ConnectorConfigEntity;
import net.dravevan.data.schema.connector.PortEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import software.pritanor.dravevan.persistence.impl.querydsl.connector.ConnectorConfigGroupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.connector.PortMapper;
import software.pritanor.dravevan.persistence.spi.connector.Port;
import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfig;

/**
 * MapStruct mapper for connector config entity and model
 */
@Mapper(uses = {PortMapper.class,
        ConnectorConfigGroupMapper.class
})
public interface ConnectorConfigMapper {

    // Ports are ignored here because toEntityPorts fills them after this mapping completes.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "enabled", target = "enabled"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "connectorConfigGroup", target = "connectorConfigGroup", ignore = true),
            @Mapping(source = "ports", target = "ports", ignore = true)

    })
    ConnectorConfigEntity toEntity(ConnectorConfig model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "enabled", target = "enabled"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "connectorConfigGroup", target = "connectorConfigGroup", ignore = true),
            @Mapping(source = "ports", target = "ports", ignore = true)

    })
    ConnectorConfig toModel(ConnectorConfigEntity entity);

    // Runs against the model builder after the scalar fields are copied. If Hibernate has not
    // loaded the port collection, the model gets an empty set and no load is triggered. Within a
    // loaded collection, loaded ports are fully mapped and unloaded port proxies become ports that
    // carry only their id. For example, three ports with one unloaded give two full ports and one
    // id-only port. LinkedHashSet keeps the entity set's iteration order.
    @AfterMapping
    default void toModelPorts(@MappingTarget ConnectorConfig.ConnectorConfigBuilder connectorConfig,
                              ConnectorConfigEntity connectorConfigEntity) {
        Set<PortEntity> portEntities = connectorConfigEntity.getPorts();

        Set<Port> ports = new LinkedHashSet<>();
        if (Hibernate.isInitialized(portEntities)) {
            for (final PortEntity portEntity : portEntities) {
                Port port;

                if (Hibernate.isInitialized(portEntity)) {
                    // Mappers.getMapper returns an instance located by MapStruct's naming
                    // convention, not the Spring-managed PortMapper bean.
                    port = Mappers.getMapper(PortMapper.class).toModel(portEntity);
                } else {
                    port = Port.builder().id(portEntity.getId()).build();
                }

                ports.add(port);
            }
        }

        // Ports are stored on the builder, and toModel builds the final model from that builder
        // afterwards.
        connectorConfig.ports(ports).build();
    }

    // Runs after the scalar fields are copied onto the entity. The model's port set must be
    // non-null because it is iterated directly, and unlike the model direction no Hibernate
    // initialization check applies.
    @AfterMapping
    default void toEntityPorts(ConnectorConfig connectorConfig,
                               @MappingTarget ConnectorConfigEntity connectorConfigEntity) {
        Set<Port> ports = connectorConfig.getPorts();

        Set<PortEntity> portEntities = new LinkedHashSet<>();
        for (final Port port : ports) {
            PortEntity portEntity = Mappers.getMapper(PortMapper.class).toEntity(port);
            portEntities.add(portEntity);
        }

        // The entity gets a new port set in the model's order, replacing whatever set it held
        // before.
        connectorConfigEntity.setPorts(portEntities);
    }

}
