/*
 * Declares the two-way conversion between stored schedule entities and schedule models. Nine
 * properties pass through under their own names: id, creation time, cron expression, default flag,
 * name and the four usedOn flags. The group and devices relations are marked ignore in both
 * directions, so neither conversion fills them, and code that needs them has to set them
 * separately. ScheduleMapperImpl implements this interface as a Spring component.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.schedule;

import net.dravevan.data.schema.schedule.ScheduleEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.system.GroupMapper;
import software.pritanor.dravevan.persistence.spi.schedule.Schedule;

@Mapper(uses = {GroupMapper.class, DeviceMapper.class})
public interface ScheduleMapper {

    // Model to entity: the nine scalar properties are copied. Group and devices on the new entity
    // stay as its constructor leaves them.
    @Mappings(value = {
            @Mapping(target = "id", source = "id"),
            @Mapping(target = "createTime", source = "createTime"),
            @Mapping(target = "cronExpression", source = "cronExpression"),
            @Mapping(target = "isDefault", source = "isDefault"),
            @Mapping(target = "name", source = "name"),
            @Mapping(target = "usedOnDevices", source = "usedOnDevices"),
            @Mapping(target = "usedOnImporters", source = "usedOnImporters"),
            @Mapping(target = "usedOnNetworkScans", source = "usedOnNetworkScans"),
            @Mapping(target = "usedOnConfigPush", source = "usedOnConfigPush"),
            @Mapping(target = "group", source = "group", ignore = true),
            @Mapping(target = "devices", source = "devices", ignore = true)
    })
    ScheduleEntity toEntity(Schedule model);

    // Entity to model: the same nine properties are copied. The model's group and devices stay at
    // the builder's defaults, so a round trip does not carry those relations.
    @Mappings(value = {
            @Mapping(target = "id", source = "id"),
            @Mapping(target = "createTime", source = "createTime"),
            @Mapping(target = "cronExpression", source = "cronExpression"),
            @Mapping(target = "isDefault", source = "isDefault"),
            @Mapping(target = "name", source = "name"),
            @Mapping(target = "usedOnDevices", source = "usedOnDevices"),
            @Mapping(target = "usedOnImporters", source = "usedOnImporters"),
            @Mapping(target = "usedOnNetworkScans", source = "usedOnNetworkScans"),
            @Mapping(target = "usedOnConfigPush", source = "usedOnConfigPush"),
            @Mapping(target = "group", source = "group", ignore = true),
            @Mapping(target = "devices", source = "devices", ignore = true)

    })
    Schedule toModel(ScheduleEntity scheduleEntity);
}
