/*
 * Declares the two-way conversion between the stored email configuration entity and the email
 * configuration model used by the persistence interface. Both directions list the same eleven
 * same-named properties, so an entity converted to a model and back carries the same values. A new
 * property on either side needs a matching entry in both lists. EmailConfigMapperImpl implements
 * this interface as a Spring component.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.notification.email_config;

import net.dravevan.data.schema.notification.EmailConfigEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.notification.EmailConfig;

@Mapper
public interface EmailConfigMapper {

    /**
     * Each entry maps a property onto the same name. Listing them all keeps the set of copied
     * fields explicit, SMTP credentials included.
     */
    @Mappings({
            @Mapping(target = "enabled", source = "enabled"),
            @Mapping(target = "id", source = "id"),
            @Mapping(target = "createTime", source = "createTime"),
            @Mapping(target = "smtpServer", source = "smtpServer"),
            @Mapping(target = "smtpPort", source = "smtpPort"),
            @Mapping(target = "authEnabled", source = "authEnabled"),
            @Mapping(target = "smtpUsername", source = "smtpUsername"),
            @Mapping(target = "smtpPassword", source = "smtpPassword"),
            @Mapping(target = "useTls", source = "useTls"),
            @Mapping(target = "mailFrom", source = "mailFrom"),
            @Mapping(target = "mailTo", source = "mailTo")
    })
    EmailConfigEntity toEntity(EmailConfig model);

    @Mappings({
            @Mapping(target = "enabled", source = "enabled"),
            @Mapping(target = "id", source = "id"),
            @Mapping(target = "createTime", source = "createTime"),
            @Mapping(target = "smtpServer", source = "smtpServer"),
            @Mapping(target = "smtpPort", source = "smtpPort"),
            @Mapping(target = "authEnabled", source = "authEnabled"),
            @Mapping(target = "smtpUsername", source = "smtpUsername"),
            @Mapping(target = "smtpPassword", source = "smtpPassword"),
            @Mapping(target = "useTls", source = "useTls"),
            @Mapping(target = "mailFrom", source = "mailFrom"),
            @Mapping(target = "mailTo", source = "mailTo")
    })
    EmailConfig toModel(EmailConfigEntity entity);

}
