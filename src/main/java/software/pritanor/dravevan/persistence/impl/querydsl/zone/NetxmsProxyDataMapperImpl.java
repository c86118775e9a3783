/*
 * Converts NetxmsProxyData models to NetxmsProxyDataEntity objects and back by copying the same
 * seven fields one to one, the password included unchanged. Each direction returns null for null
 * input, and ZoneMapper's proxy data hooks obtain this implementation through Mappers.getMapper.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.zone;

import net.dravevan.data.schema.zone.NetxmsProxyDataEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.zone.NetxmsProxyData;

@Component
public class NetxmsProxyDataMapperImpl implements NetxmsProxyDataMapper {

    @Override
    public NetxmsProxyDataEntity toEntity(NetxmsProxyData model) {
        // A null model yields null rather than an empty entity, so an absent association stays
        // absent.
        if (model == null) {
            return null;
        }

        // A new entity is built on every call; no existing entity is looked up or updated, only
        // the model's id is carried over.
        NetxmsProxyDataEntity netxmsProxyDataEntity = new NetxmsProxyDataEntity();

        netxmsProxyDataEntity.setId(model.getId());
        netxmsProxyDataEntity.setCreateTime(model.getCreateTime());
        netxmsProxyDataEntity.setAddress(model.getAddress());
        netxmsProxyDataEntity.setPort(model.getPort());
        netxmsProxyDataEntity.setUsername(model.getUsername());
        netxmsProxyDataEntity.setPassword(model.getPassword());
        netxmsProxyDataEntity.setTcpProxyNodeId(model.getTcpProxyNodeId());

        return netxmsProxyDataEntity;
    }

    @Override
    public NetxmsProxyData toModel(NetxmsProxyDataEntity entity) {
        if (entity == null) {
            return null;
        }

        NetxmsProxyData.NetxmsProxyDataBuilder netxmsProxyData = NetxmsProxyData.builder();

        netxmsProxyData.id(entity.getId());
        netxmsProxyData.createTime(entity.getCreateTime());
        netxmsProxyData.address(entity.getAddress());
        netxmsProxyData.port(entity.getPort());
        netxmsProxyData.username(entity.getUsername());
        netxmsProxyData.password(entity.getPassword());
        netxmsProxyData.tcpProxyNodeId(entity.getTcpProxyNodeId());

        return netxmsProxyData.build();
    }
}
