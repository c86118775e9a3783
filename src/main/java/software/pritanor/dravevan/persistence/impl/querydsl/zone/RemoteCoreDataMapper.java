package software.pritanor.dravevan.persistence.impl.querydsl.zone;

import net.dravevan.data.schema.zone.RemoteCoreDataEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.zone.RemoteCoreData;

/**
 * MapStruct mapper for remote core data entity and model
 */
@Mapper
public interface RemoteCoreDataMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "accessKey", target = "accessKey"),
            @Mapping(source = "coreId", target = "coreId")
    })
    RemoteCoreDataEntity toEntity(RemoteCoreData model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "accessKey", target = "accessKey"),
            @Mapping(source = "coreId", target = "coreId")
    })
    RemoteCoreData toModel(RemoteCoreDataEntity entity);
}
