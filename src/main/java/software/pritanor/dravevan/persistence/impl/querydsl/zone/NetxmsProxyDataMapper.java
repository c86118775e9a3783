package software.pritanor.dravevan.persistence.impl.querydsl.zone;

import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.zone.NetxmsProxyData;

/**
 * MapStruct mapper for NetXMS proxy data entity and model
 */
@Mapper
public interface NetxmsProxyDataMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "address", target = "address"),
            @Mapping(source = "port", target = "port"),
            @Mapping(source = "username", target = "username"),
            @Mapping(source = "password", target = "password"),
            @Mapping(source = "tcpProxyNodeId", target = "tcpProxyNodeId")
    })
    NetxmsProxyDataEntity toEntity(NetxmsProxyData model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "address", target = "address"),
            @Mapping(source = "port", target = "port"),
            @Mapping(source = "username", target = "username"),
            @Mapping(source = "password", target = "password"),
            @Mapping(source = "tcpProxyNodeId", target = "tcpProxyNodeId")
    })
    NetxmsProxyData toModel(NetxmsProxyDataEntity entity);
}
