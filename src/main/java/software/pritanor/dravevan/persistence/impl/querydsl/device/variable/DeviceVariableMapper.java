package software.pritanor.dravevan.persistence.impl.querydsl.device.variable;

import java.util.Optional;

import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;
import net.dravevan.data.schema.device.DeviceVariableEntity;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariable;

/**
 * MapStruct mapper for device variable entity and model. The device is named by its
 * {@link DeviceIdentifier}; the entity stores only the device ID of it.
 */
@Mapper
public interface DeviceVariableMapper {

    @Mappings({
            @Mapping(source = "deviceIdentifier", target = "deviceIdentifier"),
            @Mapping(source = "entity.key", target = "key"),
            @Mapping(source = "entity.value", target = "value")
    })
    DeviceVariable toModel(DeviceIdentifier deviceIdentifier, DeviceVariableEntity entity);

    @Mappings({
            @Mapping(source = "deviceIdentifier.deviceID", target = "deviceID"),
            @Mapping(source = "model.key", target = "key"),
            @Mapping(source = "model.value", target = "value")
    })
    DeviceVariableEntity toEntity(DeviceIdentifier deviceIdentifier, DeviceVariable model);

    default <T> T unwrap(Optional<T> optional) {
        return optional.orElse(null);
    }
}
