/*
 * Declares the two-way conversion between output group device entities and models. Scalar fields
 * are copied name for name. The push output group link is left out of the field mappings and
 * filled in by the two @AfterMapping hooks, which run after the scalar fields are set. The device
 * link is not copied in either direction. Related groups are converted by the
 * PushOutputGroupMapper obtained from MapStruct's Mappers factory rather than by injection.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.job.push.output_group_device;

import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;
import net.dravevan.data.schema.job.push.PushOutputGroupEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.job.push.PushOutputGroupMapper;
import software.pritanor.dravevan.persistence.spi.job.push.PushOutputGroup;
import software.pritanor.dravevan.persistence.spi.job.push.output_group_device.OutputGroupDevice;

@Mapper(uses = DeviceMapper.class)
public interface OutputGroupDeviceMapper {

    /**
     * pushOutputGroup is ignored here because toEntityPushOutputGroup sets it after the copy;
     * device is ignored and nothing else sets it.
     */
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "address", target = "address"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "vendor", target = "vendor"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "model", target = "model"),
            @Mapping(source = "zoneNumber", target = "zoneNumber"),
            @Mapping(source = "managed", target = "managed"),
            @Mapping(source = "pushOutputGroup", target = "pushOutputGroup", ignore = true),
            @Mapping(source = "device", target = "device", ignore = true)
    })
    OutputGroupDeviceEntity toEntity(OutputGroupDevice model);

    /**
     * pushOutputGroup is ignored for the same reason, and toModelPushOutputGroup fills it in on
     * the builder instead.
     */
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "address", target = "address"),
            @Mapping(source = "description", target = "description"),
            @Mapping(source = "vendor", target = "vendor"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "model", target = "model"),
            @Mapping(source = "zoneNumber", target = "zoneNumber"),
            @Mapping(source = "managed", target = "managed"),
            @Mapping(source = "pushOutputGroup", target = "pushOutputGroup", ignore = true),
            @Mapping(source = "device", target = "device", ignore = true)
    })
    OutputGroupDevice toModel(OutputGroupDeviceEntity entity);

    @AfterMapping
    default void toModelPushOutputGroup(@MappingTarget OutputGroupDevice.OutputGroupDeviceBuilder outputGroupDevice,
                                        OutputGroupDeviceEntity outputGroupDeviceEntity) {
        PushOutputGroupEntity pushOutputGroupEntity = outputGroupDeviceEntity.getPushOutputGroup();
        final PushOutputGroup pushOutputGroup;
        // A lazy association that was never loaded is an uninitialized Hibernate proxy, and
        // mapping its fields would force a load that fails once the session is closed. In that
        // case only the id is kept, so callers can tell which group the device belongs to without
        // the group's other fields.
        if (Hibernate.isInitialized(pushOutputGroupEntity)) {
            pushOutputGroup = Mappers.getMapper(PushOutputGroupMapper.class).toModel(pushOutputGroupEntity);
        } else {
            pushOutputGroup = PushOutputGroup.builder().id(pushOutputGroupEntity.getId()).build();
        }
        // Sets the group on the builder that toModel builds after this hook returns.
        outputGroupDevice.pushOutputGroup(pushOutputGroup).build();
    }

    @AfterMapping
    default void toEntityPushOutputGroup(OutputGroupDevice outputGroupDevice,
                                         @MappingTarget OutputGroupDeviceEntity outputGroupDeviceEntity) {
        // The model's group, which may be the id-only one produced when reading, is turned into an
        // entity by PushOutputGroupMapper.
        PushOutputGroupEntity outputGroupEntity = Mappers.getMapper(PushOutputGroupMapper.class)
                .toEntity(outputGroupDevice.getPushOutputGroup());
        outputGroupDeviceEntity.setPushOutputGroup(outputGroupEntity);
    }
}
