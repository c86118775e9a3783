/*
 * Converts device variables between entity and model form, carrying the key and value across and
 * tying each side to a device identifier; if both inputs are null it returns null, and if only one
 * is null it still returns an object holding whatever the other supplies.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device.variable;

import net.dravevan.data.repository.device.device_variable.DeviceIdentifier;
import net.dravevan.data.schema.device.DeviceVariableEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.device.variable.DeviceVariable;

@Component
public class DeviceVariableMapperImpl implements DeviceVariableMapper {
    
    @Override
    public DeviceVariable toModel(DeviceIdentifier deviceIdentifier, DeviceVariableEntity entity) {
        if ( deviceIdentifier == null && entity == null ) {
            return null;
        }
    
        DeviceVariable.DeviceVariableBuilder deviceVariable = DeviceVariable.builder();
    
        // A null entity yields a model with only the identifier set, leaving key and value unset.
        if ( entity != null ) {
            deviceVariable.key( entity.getKey() );
            deviceVariable.value( entity.getValue() );
        }
        deviceVariable.deviceIdentifier( deviceIdentifier );
    
        return deviceVariable.build();
    }

    @Override
    public DeviceVariableEntity toEntity(DeviceIdentifier deviceIdentifier, DeviceVariable model) {
        if ( deviceIdentifier == null && model == null ) {
            return null;
        }
    
        DeviceVariableEntity deviceVariableEntity = new DeviceVariableEntity();
    
        // The entity stores just the device ID, passed through unwrap from the identifier's
        // optional ID; address, zone and description are not written.
        if ( deviceIdentifier != null ) {
            deviceVariableEntity.setDeviceID( unwrap( deviceIdentifier.getDeviceID() ) );
        }
        if ( model != null ) {
            deviceVariableEntity.setKey( model.getKey() );
            deviceVariableEntity.setValue( model.getValue() );
        }
    
        return deviceVariableEntity;
    }
    
}
