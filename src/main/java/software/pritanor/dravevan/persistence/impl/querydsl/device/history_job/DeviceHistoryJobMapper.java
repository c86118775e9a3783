/*
 * Declares MapStruct conversions between device history job entities and models in both
 * directions. The plain fields are copied one to one, while group and device are left out of that
 * copy. The two @AfterMapping hooks then fill in the device, running after the field copy on the
 * same target. Nothing here fills in group, so it is dropped in both directions.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device.history_job;

import net.dravevan.data.schema.device.DeviceEntity;
import net.dravevan.data.schema.device.DeviceHistoryJobEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.impl.querydsl.system.GroupMapper;
import software.pritanor.dravevan.persistence.spi.device.Device;
import software.pritanor.dravevan.persistence.spi.device.history_job.DeviceHistoryJob;

/**
 * MapStruct mapper for {@link DeviceHistoryJob} and associated classes.
 */
@Mapper(uses = {GroupMapper.class, DeviceMapper.class})
public interface DeviceHistoryJobMapper {

    // Device is set by toEntityDevice instead of by this mapping, and group is left unset.
    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "jobType", target = "jobType"),
            @Mapping(source = "info", target = "info"),
            @Mapping(source = "errorLog", target = "errorLog"),
            @Mapping(source = "successful", target = "successful"),
            @Mapping(source = "group", target = "group", ignore = true),
            @Mapping(source = "device", target = "device", ignore = true)
    })
    DeviceHistoryJobEntity toEntity(DeviceHistoryJob model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "jobType", target = "jobType"),
            @Mapping(source = "info", target = "info"),
            @Mapping(source = "errorLog", target = "errorLog"),
            @Mapping(source = "successful", target = "successful"),
            @Mapping(source = "group", target = "group", ignore = true),
            @Mapping(source = "device", target = "device", ignore = true)
    })
    DeviceHistoryJob toModel(DeviceHistoryJobEntity entity);

    // Runs on the model builder before it is built, so the device it sets ends up in the final
    // model. When the device association is a Hibernate proxy that has not been loaded, only its
    // id is copied, which avoids loading the device row. A loaded device is mapped in full through
    // DeviceMapper.
    @AfterMapping
    default void toModelDevice(@MappingTarget DeviceHistoryJob.DeviceHistoryJobBuilder deviceJob, DeviceHistoryJobEntity deviceHistoryJobEntity) {
        DeviceEntity deviceEntity = deviceHistoryJobEntity.getDevice();

        if (deviceEntity == null) {
            return;
        }

        Device device;

        if (Hibernate.isInitialized(deviceEntity)) {
            device = Mappers.getMapper(DeviceMapper.class).toModel(deviceEntity);
        } else {
            device = Device.builder().id(deviceEntity.getId()).build();
        }

        deviceJob.device(device).build();
    }

    // A null device leaves the entity's device unset. Otherwise the whole model device is
    // converted with DeviceMapper, not just its id.
    @AfterMapping
    default void toEntityDevice(DeviceHistoryJob deviceHistoryJob, @MappingTarget DeviceHistoryJobEntity deviceHistoryJobEntity) {
        Device deviceModel = deviceHistoryJob.getDevice();

        if (deviceModel == null) {
            return;
        }

        DeviceEntity deviceEntity = Mappers.getMapper(DeviceMapper.class).toEntity(deviceModel);

        deviceHistoryJobEntity.setDevice(deviceEntity);
    }
}
