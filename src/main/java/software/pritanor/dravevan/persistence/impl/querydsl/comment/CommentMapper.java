/*
 * Declares the MapStruct conversion between the Comment model and CommentEntity, used by the
 * implementing component in the same package. Only id, createTime and text cross over in either
 * direction. Every relation field is listed with ignore set, so converting a comment never reads
 * or builds owners, devices, tags or other linked objects. The mappers named in uses stay
 * available to the mapping, but the two declared methods copy no field that would call them.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.comment;

import net.dravevan.data.schema.comment.CommentEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.impl.querydsl.account.SystemAccountMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.account.account_to_tag.SystemAccountToTagMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.backup.BackupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.connector.ConnectorConfigGroupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.credentials.DeviceCredentialMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.credentials.cli_passwords.CliModeChangePasswordMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.schedule.ScheduleMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.system.ApiTokenMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.zone.ZoneMapper;
import software.pritanor.dravevan.persistence.spi.comment.Comment;

/**
 * MapStruct mapper for comment entity and model
 */
@Mapper(uses = {SystemAccountMapper.class,
        BackupMapper.class,
        DeviceCredentialMapper.class,
        ScheduleMapper.class,
        DeviceMapper.class,
        ApiTokenMapper.class,
        TagMapper.class,
        CliModeChangePasswordMapper.class,
        SystemAccountToTagMapper.class,
        ConnectorConfigGroupMapper.class,
        ZoneMapper.class
})
public interface CommentMapper {

    // Entity direction: the three scalar fields are copied by name and the twelve relation targets
    // are skipped. The returned entity therefore has none of its links set, and any relation it
    // needs must be assigned after this call.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "text", target = "text"),
            @Mapping(source = "owner", target = "owner", ignore = true),
            @Mapping(source = "backup", target = "backup", ignore = true),
            @Mapping(source = "deviceCredential", target = "deviceCredential", ignore = true),
            @Mapping(source = "schedule", target = "schedule", ignore = true),
            @Mapping(source = "device", target = "device", ignore = true),
            @Mapping(source = "token", target = "token", ignore = true),
            @Mapping(source = "tag", target = "tag", ignore = true),
            @Mapping(source = "account", target = "account", ignore = true),
            @Mapping(source = "enablePassword", target = "enablePassword", ignore = true),
            @Mapping(source = "accountToTag", target = "accountToTag", ignore = true),
            @Mapping(source = "connectorConfigGroup", target = "connectorConfigGroup", ignore = true),
            @Mapping(source = "zone", target = "zone", ignore = true)
    })
    CommentEntity toEntity(Comment model);

    // Model direction mirrors toEntity. The entity's relation getters are never read, so each of
    // the twelve relation fields of the resulting Comment stays null whatever the entity holds.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "text", target = "text"),
            @Mapping(source = "owner", target = "owner", ignore = true),
            @Mapping(source = "backup", target = "backup", ignore = true),
            @Mapping(source = "deviceCredential", target = "deviceCredential", ignore = true),
            @Mapping(source = "schedule", target = "schedule", ignore = true),
            @Mapping(source = "device", target = "device", ignore = true),
            @Mapping(source = "token", target = "token", ignore = true),
            @Mapping(source = "tag", target = "tag", ignore = true),
            @Mapping(source = "account", target = "account", ignore = true),
            @Mapping(source = "enablePassword", target = "enablePassword", ignore = true),
            @Mapping(source = "accountToTag", target = "accountToTag", ignore = true),
            @Mapping(source = "connectorConfigGroup", target = "connectorConfigGroup", ignore = true),
            @Mapping(source = "zone", target = "zone", ignore = true)
    })
    Comment toModel(CommentEntity entity);

}
