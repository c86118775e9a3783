/*
 * Converts between the stored Slack configuration entity and its model by copying five properties
 * field by field: enabled, id, creation time, app token and channel ID. Either method returns null
 * for null input, which lets the database service return null when no row exists.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.notification.slack_config;

import net.dravevan.data.schema.notification.SlackConfigEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.notification.SlackConfig;

@Component
public class SlackConfigMapperImpl implements SlackConfigMapper {

    @Override
    public SlackConfigEntity toEntity(SlackConfig model) {
        if ( model == null ) {
            return null;
        }

        SlackConfigEntity slackConfigEntity = new SlackConfigEntity();

        slackConfigEntity.setEnabled( model.isEnabled() );
        slackConfigEntity.setId( model.getId() );
        slackConfigEntity.setCreateTime( model.getCreateTime() );
        slackConfigEntity.setAppToken( model.getAppToken() );
        slackConfigEntity.setChannelID( model.getChannelID() );

        return slackConfigEntity;
    }

    @Override
    public SlackConfig toModel(SlackConfigEntity entity) {
        if ( entity == null ) {
            return null;
        }

        SlackConfig.SlackConfigBuilder slackConfig = SlackConfig.builder();

        // A null enabled on the entity is skipped, so the model keeps whatever default its builder
        // holds rather than receiving null.
        if ( entity.getEnabled() != null ) {
            slackConfig.enabled( entity.getEnabled() );
        }
        slackConfig.id( entity.getId() );
        slackConfig.createTime( entity.getCreateTime() );
        slackConfig.appToken( entity.getAppToken() );
        slackConfig.channelID( entity.getChannelID() );

        return slackConfig.build();
    }
}
