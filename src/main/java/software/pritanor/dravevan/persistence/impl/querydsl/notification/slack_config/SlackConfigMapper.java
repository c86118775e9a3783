package software.pritanor.dravevan.persistence.impl.querydsl.notification.slack_config;

import net.dravevan.data.schema.notification.SlackConfigEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.notification.SlackConfig;

/**
 * MapStruct mapper for Slack config entity and model
 */
@Mapper
public interface SlackConfigMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "enabled", target = "enabled"),
            @Mapping(source = "appToken", target = "appToken"),
            @Mapping(source = "channelID", target = "channelID")
    })
    SlackConfigEntity toEntity(SlackConfig model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "enabled", target = "enabled"),
            @Mapping(source = "appToken", target = "appToken"),
            @Mapping(source = "channelID", target = "channelID")
    })
    SlackConfig toModel(SlackConfigEntity entity);
}
