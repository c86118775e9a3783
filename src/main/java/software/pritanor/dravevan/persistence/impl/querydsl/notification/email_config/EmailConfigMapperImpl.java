/*
 * Implements EmailConfigMapper as a Spring component by copying the eleven properties field by
 * field, in the order the interface lists them. Both methods return null for null input, which is
 * how the database service turns a missing row into a null result.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.notification.email_config;

import net.dravevan.data.schema.notification.EmailConfigEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.notification.EmailConfig;

@Component
public class EmailConfigMapperImpl implements EmailConfigMapper {

    @Override
    public EmailConfigEntity toEntity(EmailConfig model) {
        if ( model == null ) {
            return null;
        }

        EmailConfigEntity emailConfigEntity = new EmailConfigEntity();

        // The model exposes enabled through isEnabled, so the value is copied straight across,
        // without the null check used in toModel.
        emailConfigEntity.setEnabled( model.isEnabled() );
        emailConfigEntity.setId( model.getId() );
        emailConfigEntity.setCreateTime( model.getCreateTime() );
        emailConfigEntity.setSmtpServer( model.getSmtpServer() );
        emailConfigEntity.setSmtpPort( model.getSmtpPort() );
        emailConfigEntity.setAuthEnabled( model.isAuthEnabled() );
        emailConfigEntity.setSmtpUsername( model.getSmtpUsername() );
        emailConfigEntity.setSmtpPassword( model.getSmtpPassword() );
        emailConfigEntity.setUseTls( model.isUseTls() );
        emailConfigEntity.setMailFrom( model.getMailFrom() );
        emailConfigEntity.setMailTo( model.getMailTo() );

        return emailConfigEntity;
    }

    @Override
    public EmailConfig toModel(EmailConfigEntity entity) {
        if ( entity == null ) {
            return null;
        }

        EmailConfig.EmailConfigBuilder emailConfig = EmailConfig.builder();

        // The entity's getEnabled can return null. In that case the builder is left untouched and
        // the model keeps the builder's default. For example, a stored null gives that default,
        // while a stored true gives true.
        if ( entity.getEnabled() != null ) {
            emailConfig.enabled( entity.getEnabled() );
        }
        emailConfig.id( entity.getId() );
        emailConfig.createTime( entity.getCreateTime() );
        emailConfig.smtpServer( entity.getSmtpServer() );
        emailConfig.smtpPort( entity.getSmtpPort() );
        emailConfig.authEnabled( entity.isAuthEnabled() );
        emailConfig.smtpUsername( entity.getSmtpUsername() );
        emailConfig.smtpPassword( entity.getSmtpPassword() );
        emailConfig.useTls( entity.isUseTls() );
        emailConfig.mailFrom( entity.getMailFrom() );
        emailConfig.mailTo( entity.getMailTo() );

        return emailConfig.build();
    }
}
