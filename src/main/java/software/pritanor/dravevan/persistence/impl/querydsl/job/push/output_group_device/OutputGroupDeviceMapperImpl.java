/*
 * Implements the mapper as a Spring bean. Each method returns null for null input; otherwise it
 * copies the nine scalar fields one by one and then calls the matching hook from the interface to
 * attach the push output group.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.job.push.output_group_device;

import net.dravevan.data.schema.job.push.OutputGroupDeviceEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.job.push.output_group_device.OutputGroupDevice;

@Component
public class OutputGroupDeviceMapperImpl implements OutputGroupDeviceMapper {

    @Override
    public OutputGroupDeviceEntity toEntity(OutputGroupDevice model) {
        if ( model == null ) {
            return null;
        }

        // The entity's device reference is never set here, which matches the ignored device
        // mapping in the interface.
        OutputGroupDeviceEntity outputGroupDeviceEntity = new OutputGroupDeviceEntity();

        outputGroupDeviceEntity.setId( model.getId() );
        outputGroupDeviceEntity.setCreateTime( model.getCreateTime() );
        outputGroupDeviceEntity.setAddress( model.getAddress() );
        outputGroupDeviceEntity.setDescription( model.getDescription() );
        outputGroupDeviceEntity.setVendor( model.getVendor() );
        outputGroupDeviceEntity.setType( model.getType() );
        outputGroupDeviceEntity.setModel( model.getModel() );
        outputGroupDeviceEntity.setZoneNumber( model.getZoneNumber() );
        outputGroupDeviceEntity.setManaged( model.isManaged() );
        // Runs last, so the hook receives an entity with every scalar field already copied and
        // only the group left to set.
        toEntityPushOutputGroup( model, outputGroupDeviceEntity );

        return outputGroupDeviceEntity;
    }

    @Override
    public OutputGroupDevice toModel(OutputGroupDeviceEntity entity) {
        if ( entity == null ) {
            return null;
        }

        OutputGroupDevice.OutputGroupDeviceBuilder outputGroupDevice = OutputGroupDevice.builder();

        outputGroupDevice.id( entity.getId() );
        outputGroupDevice.createTime( entity.getCreateTime() );
        outputGroupDevice.address( entity.getAddress() );
        outputGroupDevice.description( entity.getDescription() );
        outputGroupDevice.vendor( entity.getVendor() );
        outputGroupDevice.type( entity.getType() );
        outputGroupDevice.model( entity.getModel() );
        outputGroupDevice.zoneNumber( entity.getZoneNumber() );
        outputGroupDevice.managed( entity.isManaged() );
        // Must run before build(), because the hook sets the group on the builder and not on a
        // finished model.
        toModelPushOutputGroup( outputGroupDevice, entity );

        return outputGroupDevice.build();
    }
}
