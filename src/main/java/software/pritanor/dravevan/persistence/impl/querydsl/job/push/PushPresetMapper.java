/*
 * Declares the MapStruct mapping between PushPreset models and PushPresetEntity rows. Identifiers,
 * timestamps, flags, name, description and the commands text are copied by name in both
 * directions. Every association is ignored: group, advanced settings, schedule, output groups,
 * device targets and tag targets. The child mappers also ignore their link back to the preset, so
 * converting a preset never recurses through the object graph, and associations stay unset after
 * conversion.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.job.push;

import net.dravevan.data.schema.job.push.PushPresetEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.schedule.ScheduleMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.system.GroupMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.tag.TagMapper;
import software.pritanor.dravevan.persistence.spi.job.push.PushPreset;

/**
 * Six helper mappers are listed for nested types, but because every association is ignored below,
 * these two methods need none of them.
 */
@Mapper(uses = {DeviceMapper.class, GroupMapper.class, ScheduleMapper.class, TagMapper.class, PushAdvancedSettingsMapper.class, PushOutputGroupMapper.class})
public interface PushPresetMapper {

    // Ignoring the six associations means an entity built from a model carries only its own column
    // values. Its group, settings, schedule, output groups and targets are left unset by this
    // mapping.
    @Mappings({
        @Mapping(source = "id", target = "id"),
        @Mapping(source = "createTime", target = "createTime"),
        @Mapping(source = "uuid", target = "uuid"),
        @Mapping(source = "startTime", target = "startTime"),
        @Mapping(source = "finishTime", target = "finishTime"),
        @Mapping(source = "regular", target = "regular"),
        @Mapping(source = "name", target = "name"),
        @Mapping(source = "description", target = "description"),
        @Mapping(source = "requireEnableMode", target = "requireEnableMode"),
        @Mapping(source = "requireConfigureMode", target = "requireConfigureMode"),
        @Mapping(source = "lastTimeExecution", target = "lastTimeExecution"),
        @Mapping(source = "trackDefaultSchedule", target = "trackDefaultSchedule"),
        @Mapping(source = "commands", target = "commands"),
        @Mapping(source = "group", target = "group", ignore = true),
        @Mapping(source = "pushAdvancedSettings", target = "pushAdvancedSettings", ignore = true),
        @Mapping(source = "schedule", target = "schedule", ignore = true),
        @Mapping(source = "outputGroups", target = "outputGroups", ignore = true),
        @Mapping(source = "deviceTargets", target = "deviceTargets", ignore = true),
        @Mapping(source = "tagTargets", target = "tagTargets", ignore = true)
    })
    PushPresetEntity toEntity(PushPreset model);

    // This direction follows the same rules property for property. A round trip from model to
    // entity and back keeps every scalar field but turns all associations into null.
    @Mappings({
        @Mapping(source = "id", target = "id"),
        @Mapping(source = "createTime", target = "createTime"),
        @Mapping(source = "uuid", target = "uuid"),
        @Mapping(source = "startTime", target = "startTime"),
        @Mapping(source = "finishTime", target = "finishTime"),
        @Mapping(source = "regular", target = "regular"),
        @Mapping(source = "name", target = "name"),
        @Mapping(source = "description", target = "description"),
        @Mapping(source = "requireEnableMode", target = "requireEnableMode"),
        @Mapping(source = "requireConfigureMode", target = "requireConfigureMode"),
        @Mapping(source = "lastTimeExecution", target = "lastTimeExecution"),
        @Mapping(source = "trackDefaultSchedule", target = "trackDefaultSchedule"),
        @Mapping(source = "commands", target = "commands"),
        @Mapping(source = "group", target = "group", ignore = true),
        @Mapping(source = "pushAdvancedSettings", target = "pushAdvancedSettings", ignore = true),
        @Mapping(source = "schedule", target = "schedule", ignore = true),
        @Mapping(source = "outputGroups", target = "outputGroups", ignore = true),
        @Mapping(source = "deviceTargets", target = "deviceTargets", ignore = true),
        @Mapping(source = "tagTargets", target = "tagTargets", ignore = true)
    })
    PushPreset toModel(PushPresetEntity entity);
}
