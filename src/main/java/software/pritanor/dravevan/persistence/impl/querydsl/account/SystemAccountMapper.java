/*
 * Declares a MapStruct mapping between SystemAccountEntity and SystemAccount, copying the scalar
 * fields by name in both directions. Group, tags and widget metadata are excluded from the
 * generated copy. Two @AfterMapping hooks then fill in the group: one after entity creation and
 * one on the model builder. Converting the group goes through GroupMapper, obtained from
 * Mappers.getMapper rather than from Spring. When reading, an uninitialized lazy group is reduced
 * to a Group holding only its id.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.account;

import net.dravevan.data.schema.account.SystemAccountEntity;
import net.dravevan.data.schema.system.GroupEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import software.pritanor.dravevan.persistence.impl.querydsl.account.account_to_tag.SystemAccountToTagMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.system.GroupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.system.WidgetMetadataMapper;
import software.pritanor.dravevan.persistence.spi.account.SystemAccount;
import software.pritanor.dravevan.persistence.spi.system.Group;

/**
 * The listed mappers are made available to the generated implementation for nested conversions.
 */
@Mapper(
        uses = {
                SystemAccountToTagMapper.class,
                WidgetMetadataMapper.class
        }
)
public abstract class SystemAccountMapper {

    // Every copied field is named explicitly. The three relation fields are ignored here, so the
    // after-mapping hook is the only place the group gets set, and tags and widget metadata stay
    // unset.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "username", target = "username"),
            @Mapping(source = "password", target = "password"),
            @Mapping(source = "passwordLength", target = "passwordLength"),
            @Mapping(source = "authType", target = "authType"),
            @Mapping(source = "role", target = "role"),
            @Mapping(source = "ownDevices", target = "ownDevices"),
            @Mapping(source = "theme", target = "theme"),
            @Mapping(source = "passwordMigrated", target = "passwordMigrated"),
            @Mapping(target = "group", ignore = true),
            @Mapping(target = "tags", ignore = true),
            @Mapping(target = "widgetMetadata", ignore = true)
    })
    public abstract SystemAccountEntity toEntity(SystemAccount model);

    // MapStruct calls this at the end of toEntity, after the scalar fields are copied. The group
    // is converted with the implementation that Mappers.getMapper loads for GroupMapper.
    @AfterMapping
    public void toEntityGroup(final SystemAccount systemAccount, @MappingTarget final SystemAccountEntity systemAccountEntity) {
        GroupEntity groupEntity = Mappers.getMapper(GroupMapper.class).toEntity(systemAccount.getGroup());
        systemAccountEntity.setGroup(groupEntity);
    }

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "username", target = "username"),
            @Mapping(source = "password", target = "password"),
            @Mapping(source = "passwordLength", target = "passwordLength"),
            @Mapping(source = "authType", target = "authType"),
            @Mapping(source = "role", target = "role"),
            @Mapping(source = "ownDevices", target = "ownDevices"),
            @Mapping(source = "theme", target = "theme"),
            @Mapping(source = "passwordMigrated", target = "passwordMigrated"),
            @Mapping(target = "group", ignore = true),
            @Mapping(target = "tags", ignore = true),
            @Mapping(target = "widgetMetadata", ignore = true)
    })
    public abstract SystemAccount toModel(SystemAccountEntity entity);

    // This runs on the builder before toModel calls build, so the group set here ends up in the
    // returned model.
    @AfterMapping
    public void toModelGroup(@MappingTarget SystemAccount.SystemAccountBuilder systemAccount, SystemAccountEntity systemAccountEntity) {
        GroupEntity groupEntity = systemAccountEntity.getGroup();

        // uninitialized lazy proxies only carry the id
        Group group;
        // Hibernate.isInitialized is true for a loaded proxy or a plain object, and only then is
        // the full group mapped. Reading the id of an uninitialized proxy does not load it, so the
        // else branch avoids a lazy load outside a session.
        if (Hibernate.isInitialized(groupEntity)) {
            group = Mappers.getMapper(GroupMapper.class).toModel(groupEntity);
        } else {
            group = Group.builder().id(groupEntity.getId()).build();
        }

        // The builder passed in is the one toModel builds from, which is why setting the group on
        // it takes effect.
        systemAccount
                .group(group)
                .build();
    }
}
