/*
 * Converts between the device credential usage persistence entity and its domain model, copying
 * only the id and creation time in either direction. A null input gives a null output. When
 * converting to the model, the linked device credential, device and connector config are always
 * null, so callers that need those relations must fill them in another way.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.credentials.deivce_credentials_usage;

import net.dravevan.data.schema.credentials.DeviceCredentialUsageEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.connector.connector_config.ConnectorConfig;
import software.pritanor.dravevan.persistence.spi.credentials.DeviceCredential;
import software.pritanor.dravevan.persistence.spi.credentials.deivce_credentials_usage.DeviceCredentialUsage;
import software.pritanor.dravevan.persistence.spi.device.Device;

@Component
public class DeviceCredentialUsageMapperImpl implements DeviceCredentialUsageMapper {

    @Override
    public DeviceCredentialUsageEntity toEntity(DeviceCredentialUsage model) {
        if ( model == null ) {
            return null;
        }

        DeviceCredentialUsageEntity deviceCredentialUsageEntity = new DeviceCredentialUsageEntity();

        // Only these two fields are copied; any other entity fields stay as the no-argument
        // constructor leaves them.
        deviceCredentialUsageEntity.setId( model.getId() );
        deviceCredentialUsageEntity.setCreateTime( model.getCreateTime() );

        return deviceCredentialUsageEntity;
    }

    @Override
    public DeviceCredentialUsage toModel(DeviceCredentialUsageEntity entity) {
        if ( entity == null ) {
            return null;
        }

        Long id = null;
        Long createTime = null;

        id = entity.getId();
        createTime = entity.getCreateTime();

        // These three relations are never read from the entity, so the model built below always
        // has them set to null.
        DeviceCredential deviceCredential = null;
        Device device = null;
        ConnectorConfig connectorConfig = null;

        // The constructor arguments are id, create time, credential, device, connector config, in
        // that order.
        DeviceCredentialUsage deviceCredentialUsage = new DeviceCredentialUsage( id, createTime, deviceCredential, device, connectorConfig );

        return deviceCredentialUsage;
    }
}
