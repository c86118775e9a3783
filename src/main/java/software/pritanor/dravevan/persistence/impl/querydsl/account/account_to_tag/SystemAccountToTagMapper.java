package software.pritanor.dravevan.persistence.impl.querydsl.account.account_to_tag;

import net.dravevan.data.schema.account.account_to_tag.SystemAccountToTagEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.account.account_to_tag.SystemAccountToTag;

/**
 * MapStruct mapper for account to tag link entity and model
 */
@Mapper
public interface SystemAccountToTagMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "account", target = "account", ignore = true),
            @Mapping(source = "tag", target = "tag", ignore = true)
    })
    SystemAccountToTagEntity toEntity(SystemAccountToTag model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "account", target = "account", ignore = true),
            @Mapping(source = "tag", target = "tag", ignore = true)
    })
    SystemAccountToTag toModel(SystemAccountToTagEntity entity);
}
