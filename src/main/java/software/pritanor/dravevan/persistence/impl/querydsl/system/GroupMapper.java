package software.pritanor.dravevan.persistence.impl.querydsl.system;

import net.dravevan.data.schema.system.GroupEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.system.Group;

/**
 * MapStruct mapper for group entity and model
 */
@Mapper
public interface GroupMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "licenseKey", target = "licenseKey")
    })
    GroupEntity toEntity(Group model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "licenseKey", target = "licenseKey")
    })
    Group toModel(GroupEntity entity);
}
