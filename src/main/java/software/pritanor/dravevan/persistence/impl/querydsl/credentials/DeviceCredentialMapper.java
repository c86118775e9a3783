package software.pritanor.dravevan.persistence.impl.querydsl.credentials;

import net.dravevan.data.schema.credentials.DeviceCredentialEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.impl.querydsl.credentials.deivce_credentials_usage.DeviceCredentialUsageMapper;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;

/**
 * MapStruct mapper for device credential entity and model. Credential usages are mapped to the
 * entity only.
 */
@Mapper(uses = DeviceCredentialUsageMapper.class)
public interface DeviceCredentialMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "uuid", target = "uuid"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "username", target = "username"),
            @Mapping(source = "password", target = "password"),
            @Mapping(source = "sshKey", target = "sshKey"),
            @Mapping(source = "highSecurityMode", target = "highSecurityMode"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "credentialUsages", target = "credentialUsages"),
            @Mapping(source = "usedByCount", target = "usedByCount"),
            @Mapping(source = "boundCount", target = "boundCount")
    })
    DeviceCredentialEntity toEntity(DeviceCredential model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "uuid", target = "uuid"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "username", target = "username"),
            @Mapping(source = "password", target = "password"),
            @Mapping(source = "sshKey", target = "sshKey"),
            @Mapping(source = "highSecurityMode", target = "highSecurityMode"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "credentialUsages", target = "credentialUsages", ignore = true),
            @Mapping(source = "usedByCount", target = "usedByCount"),
            @Mapping(source = "boundCount", target = "boundCount")
    })
    DeviceCredential toModel(DeviceCredentialEntity entity);
}
