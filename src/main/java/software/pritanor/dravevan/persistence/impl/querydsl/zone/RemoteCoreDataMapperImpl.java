/*
 * Converts RemoteCoreData models to RemoteCoreDataEntity objects and back by copying id, creation
 * time, access key and core id one to one; null input gives null in both directions.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.zone;

import net.dravevan.data.schema.zone.RemoteCoreDataEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.zone.RemoteCoreData;

@Component
public class RemoteCoreDataMapperImpl implements RemoteCoreDataMapper {

    @Override
    public RemoteCoreDataEntity toEntity(RemoteCoreData model) {
        // Returning null keeps a zone without remote core data free of an empty placeholder
        // entity.
        if (model == null) {
            return null;
        }

        RemoteCoreDataEntity remoteCoreDataEntity = new RemoteCoreDataEntity();

        remoteCoreDataEntity.setId(model.getId());
        remoteCoreDataEntity.setCreateTime(model.getCreateTime());
        remoteCoreDataEntity.setAccessKey(model.getAccessKey());
        remoteCoreDataEntity.setCoreId(model.getCoreId());

        return remoteCoreDataEntity;
    }

    @Override
    public RemoteCoreData toModel(RemoteCoreDataEntity entity) {
        if (entity == null) {
            return null;
        }

        // The builder is filled from the entity's getters and built once; the entity itself is not
        // kept or changed.
        RemoteCoreData.RemoteCoreDataBuilder remoteCoreData = RemoteCoreData.builder();

        remoteCoreData.id(entity.getId());
        remoteCoreData.createTime(entity.getCreateTime());
        remoteCoreData.accessKey(entity.getAccessKey());
        remoteCoreData.coreId(entity.getCoreId());

        return remoteCoreData.build();
    }
}
