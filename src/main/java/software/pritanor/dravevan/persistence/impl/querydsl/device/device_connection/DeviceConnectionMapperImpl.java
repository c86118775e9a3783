/*
 * Implements DeviceConnectionMapper as a Spring component. A null input returns null, direct
 * fields are copied first, and then each association hook runs on the same target. In toModel, all
 * hooks write into one builder, and only the final build() creates the returned model.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device.device_connection;

import net.dravevan.data.schema.device.DeviceConnectionEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.device.device_connection.DeviceConnection;

@Component
public class DeviceConnectionMapperImpl implements DeviceConnectionMapper {

    @Override
    public DeviceConnectionEntity toEntity(DeviceConnection model) {
        if (model == null) {
            return null;
        } else {
            DeviceConnectionEntity deviceConnectionEntity = new DeviceConnectionEntity();
            deviceConnectionEntity.setId(model.getId());
            deviceConnectionEntity.setEnableModeChangeAuthMethod(model.getEnableModeChangeAuthMethod());
            deviceConnectionEntity.setConfigureModeChangeAuthMethod(model.getConfigureModeChangeAuthMethod());
            // createTime has no @Mapping in the interface. It is copied here as a same-named
            // property, and toModel copies it back the same way.
            deviceConnectionEntity.setCreateTime(model.getCreateTime());
            toEntityConnectorConfig(model, deviceConnectionEntity);
            toEntityPort(model, deviceConnectionEntity);
            toEntityCredentials(model, deviceConnectionEntity);
            toEntityEnablePassword(model, deviceConnectionEntity);
            toEntityConfigurePassword(model, deviceConnectionEntity);
            // Each hook sets different fields, so the order in which the hooks run does not change
            // the resulting entity.
            toEntityGroupAndDevice(model, deviceConnectionEntity);
            return deviceConnectionEntity;
        }
    }

    @Override
    public DeviceConnection toModel(DeviceConnectionEntity entity) {
        if (entity == null) {
            return null;
        } else {
            DeviceConnection.DeviceConnectionBuilder deviceConnection = DeviceConnection.builder();
            deviceConnection.id(entity.getId());
            deviceConnection.enableModeChangeAuthMethod(entity.getEnableModeChangeAuthMethod());
            deviceConnection.configureModeChangeAuthMethod(entity.getConfigureModeChangeAuthMethod());
            deviceConnection.createTime(entity.getCreateTime());
            toModelConnectorConfig(deviceConnection, entity);
            toModelPort(deviceConnection, entity);
            toModelCredentials(deviceConnection, entity);
            toModelEnablePassword(deviceConnection, entity);
            toModelConfigurePassword(deviceConnection, entity);
            // Group and device are set last on the builder, just before build() produces the model
            // with all hook values applied.
            toModelGroupAndDevice(deviceConnection, entity);
            return deviceConnection.build();
        }
    }
}
