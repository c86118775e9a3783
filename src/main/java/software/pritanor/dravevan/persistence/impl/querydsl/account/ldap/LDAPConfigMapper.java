/*
 * Declares MapStruct conversions between LDAPConfig and LDAPConfigEntity in both directions. Each
 * direction copies the same twelve fields by identical name, and nothing is ignored or
 * transformed.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.account.ldap;

import net.dravevan.data.schema.account.ldap.LDAPConfigEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.account.ldap.LDAPConfig;

@Mapper
public interface LDAPConfigMapper {

    /**
     * Same-named fields would be matched by MapStruct even without these lines. A field with
     * different names on the two sides needs its own source and target entry here.
     */
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "enabled", target = "enabled"),
            @Mapping(source = "serverAddress", target = "serverAddress"),
            @Mapping(source = "port", target = "port"),
            @Mapping(source = "baseDn", target = "baseDn"),
            @Mapping(source = "security", target = "security"),
            @Mapping(source = "skipCertCheck", target = "skipCertCheck"),
            @Mapping(source = "accessUser", target = "accessUser"),
            @Mapping(source = "accessPassword", target = "accessPassword"),
            @Mapping(source = "userIdentifier", target = "userIdentifier"),
            @Mapping(source = "filter", target = "filter")
    })
    LDAPConfigEntity toEntity(LDAPConfig model);

    /**
     * This is the inverse of toEntity with the same field list, so a round trip keeps all twelve
     * values.
     */
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "enabled", target = "enabled"),
            @Mapping(source = "serverAddress", target = "serverAddress"),
            @Mapping(source = "port", target = "port"),
            @Mapping(source = "baseDn", target = "baseDn"),
            @Mapping(source = "security", target = "security"),
            @Mapping(source = "skipCertCheck", target = "skipCertCheck"),
            @Mapping(source = "accessUser", target = "accessUser"),
            @Mapping(source = "accessPassword", target = "accessPassword"),
            @Mapping(source = "userIdentifier", target = "userIdentifier"),
            @Mapping(source = "filter", target = "filter")
    })
    LDAPConfig toModel(LDAPConfigEntity entity);
}
