/*
 * Declares the MapStruct mapping between PushOutputGroup models and PushOutputGroupEntity rows and
 * names each property in both directions. Scalar fields and the devices count are copied. The
 * preset reference and the output-group device collection are ignored, so neither direction walks
 * into the owning preset or the device links.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.job.push;

import net.dravevan.data.schema.job.push.PushOutputGroupEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.impl.querydsl.job.push.output_group_device.OutputGroupDeviceMapper;
import software.pritanor.dravevan.persistence.spi.job.push.PushOutputGroup;

/**
 * The uses list makes the preset and output-group device mappers available for nested conversions,
 * but the mappings below mark both related properties as ignored.
 */
@Mapper(uses = {PushPresetMapper.class, OutputGroupDeviceMapper.class})
public interface PushOutputGroupMapper {

    // Ignoring pushPreset keeps an entity built from a model free of its parent link, which stays
    // unset after this mapping.
    @Mappings({
        @Mapping(source = "id", target = "id"),
        @Mapping(source = "createTime", target = "createTime"),
        @Mapping(source = "name", target = "name"),
        @Mapping(source = "output", target = "output"),
        @Mapping(source = "error", target = "error"),
        @Mapping(source = "pushPreset", target = "pushPreset", ignore = true),
        @Mapping(source = "outputGroupDevices", target = "outputGroupDevices", ignore = true),
        @Mapping(source = "devicesCount", target = "devicesCount")
    })
    PushOutputGroupEntity toEntity(PushOutputGroup model);

    // This direction follows the same rules, so a model read from an entity has no preset and no
    // device links even when the entity holds them.
    @Mappings({
        @Mapping(source = "id", target = "id"),
        @Mapping(source = "createTime", target = "createTime"),
        @Mapping(source = "name", target = "name"),
        @Mapping(source = "output", target = "output"),
        @Mapping(source = "error", target = "error"),
        @Mapping(source = "pushPreset", target = "pushPreset", ignore = true),
        @Mapping(source = "outputGroupDevices", target = "outputGroupDevices", ignore = true),
        @Mapping(source = "devicesCount", target = "devicesCount")
    })
    PushOutputGroup toModel(PushOutputGroupEntity entity);
}
