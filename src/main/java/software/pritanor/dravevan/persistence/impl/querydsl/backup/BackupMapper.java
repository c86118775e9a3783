package software.pritanor.dravevan.persistence.impl.querydsl.backup;

import net.dravevan.data.schema.backup.BackupEntity;
import net.dravevan.data.schema.device.DeviceEntity;

import org.hibernate.Hibernate;
import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

import software.pritanor.dravevan.persistence.impl.querydsl.device.DeviceMapper;
import software.pritanor.dravevan.persistence.spi.backup.Backup;
import software.pritanor.dravevan.persistence.spi.device.Device;

/**
 * MapStruct mapper for backup entity and model. The device is set only by the after-mapping
 * hooks; a device not loaded yet is mapped to a model carrying only its id.
 */
@Mapper(uses = DeviceMapper.class)
public abstract class BackupMapper {

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "lastValidTime", target = "lastValidTime"),
            @Mapping(source = "bytesBackup", target = "bytesBackup"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "device", target = "device", ignore = true)
    })
    public abstract BackupEntity toEntity(Backup model);

    @Mappings({
            @Mapping(source = "id", target = "id"),
            @Mapping(source = "createTime", target = "createTime"),
            @Mapping(source = "lastValidTime", target = "lastValidTime"),
            @Mapping(source = "bytesBackup", target = "bytesBackup"),
            @Mapping(source = "type", target = "type"),
            @Mapping(source = "device", target = "device", ignore = true)
    })
    public abstract Backup toModel(BackupEntity entity);

    @AfterMapping
    public void toModelDevice(@MappingTarget Backup.BackupBuilder backup, BackupEntity backupEntity) {
        final DeviceEntity deviceEntity = backupEntity.getDevice();

        if (deviceEntity == null) {
            return;
        }

        final Device device;

        if (Hibernate.isInitialized(deviceEntity)) {
            device = Mappers.getMapper(DeviceMapper.class).toModel(deviceEntity);
        } else {
            device = Device.builder().id(deviceEntity.getId()).build();
        }

        backup.device(device).build();
    }

    @AfterMapping
    public void toEntityDevice(Backup backup, @MappingTarget BackupEntity backupEntity) {
        final Device device = backup.getDevice();

        if (device == null) {
            return;
        }

        backupEntity.setDevice(Mappers.getMapper(DeviceMapper.class).toEntity(device));
    }
}
