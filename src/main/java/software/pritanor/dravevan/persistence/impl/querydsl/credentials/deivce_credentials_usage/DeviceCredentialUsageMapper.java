package software.pritanor.dravevan.persistence.impl.querydsl.credentials.deivce_credentials_usage;

import net.dravevan.data.schema.credentials.DeviceCredentialUsageEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsage;

/**
 * MapStruct mapper for device credential usage entity and model
 */
@Mapper
public interface DeviceCredentialUsageMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "deviceCredential", target = "deviceCredential", ignore = true),
            @Mapping(source = "device", target = "device", ignore = true),
            @Mapping(source = "connectorConfig", target = "connectorConfig", ignore = true)
    })
    DeviceCredentialUsageEntity toEntity(DeviceCredentialUsage model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "deviceCredential", target = "deviceCredential", ignore = true),
            @Mapping(source = "device", target = "device", ignore = true),
            @Mapping(source = "connectorConfig", target = "connectorConfig", ignore = true)
    })
    DeviceCredentialUsage toModel(DeviceCredentialUsageEntity entity);
}
