package software.pritanor.dravevan.persistence.impl.querydsl.connector;

import net.dravevan.data.schema.connector.PortEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.connector.Port;

/**
 * MapStruct mapper for port entity and model. The connector configs of a port are not mapped.
 */
@Mapper
public interface PortMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "port", target = "port"),
            @Mapping(source = "connectorConfigs", target = "connectorConfigs", ignore = true)
    })
    PortEntity toEntity(Port model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "port", target = "port"),
            @Mapping(source = "connectorConfigs", target = "connectorConfigs", ignore = true)
    })
    Port toModel(PortEntity entity);
}
