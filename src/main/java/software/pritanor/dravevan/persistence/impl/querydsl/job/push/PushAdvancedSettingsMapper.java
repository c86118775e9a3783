package software.pritanor.dravevan.persistence.impl.querydsl.job.push;

import net.dravevan.data.schema.job.push.PushAdvancedSettingsEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.job.push.PushAdvancedSettings;

/**
 * MapStruct mapper for push advanced settings entity and model
 */
@Mapper
public interface PushAdvancedSettingsMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "promptMatchingMode", target = "promptMatchingMode"),
            @Mapping(source = "overrideTimeouts", target = "overrideTimeouts"),
            @Mapping(source = "timeout", target = "timeout"),
            @Mapping(source = "overrideCredentials", target = "overrideCredentials"),
            @Mapping(source = "username", target = "username"),
            @Mapping(source = "password", target = "password"),
            @Mapping(source = "enablePassword", target = "enablePassword"),
            @Mapping(source = "configurePassword", target = "configurePassword"),
            @Mapping(source = "pushPreset", target = "pushPreset", ignore = true)
    })
    PushAdvancedSettingsEntity toEntity(PushAdvancedSettings model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "promptMatchingMode", target = "promptMatchingMode"),
            @Mapping(source = "overrideTimeouts", target = "overrideTimeouts"),
            @Mapping(source = "timeout", target = "timeout"),
            @Mapping(source = "overrideCredentials", target = "overrideCredentials"),
            @Mapping(source = "username", target = "username"),
            @Mapping(source = "password", target = "password"),
            @Mapping(source = "enablePassword", target = "enablePassword"),
            @Mapping(source = "configurePassword", target = "configurePassword"),
            @Mapping(source = "pushPreset", target = "pushPreset", ignore = true)
    })
    PushAdvancedSettings toModel(PushAdvancedSettingsEntity entity);
}
