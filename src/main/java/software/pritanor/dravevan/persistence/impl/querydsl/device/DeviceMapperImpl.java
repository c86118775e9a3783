/*
 * Implements the device mapping: each direction returns null for null input, copies the scalar
 * fields one at a time, then calls every association hook from the interface before returning.
 */
package software.pritanor.dravevan.persistence.impl.querydsl.device;

import net.dravevan.data.schema.device.DeviceEntity;

import org.springframework.stereotype.Component;

import software.pritanor.dravevan.persistence.spi.device.Device;

@Component
public class DeviceMapperImpl implements DeviceMapper {

    @Override
    public DeviceEntity toEntity(Device model) {
        if (model == null) {
            return null;
        }

        DeviceEntity device = new DeviceEntity();

        // Scalars are copied as they stand, id included, so the entity keeps the model's id.
        device.setId(model.getId());
        device.setCreateTime(model.getCreateTime());
        device.setUuid(model.getUuid());
        device.setRemoteUuid(model.getRemoteUuid());
        device.setAddress(model.getAddress());
        device.setDescription(model.getDescription());
        device.setTrackDefaultSchedule(model.getTrackDefaultSchedule());
        device.setVendor(model.getVendor());
        device.setType(model.getType());
        device.setModel(model.getModel());
        device.setDeviceState(model.getDeviceState());
        device.setHasEnableMode(model.isHasEnableMode());
        device.setHasConfigureMode(model.isHasConfigureMode());
        device.setManaged(model.isManaged());
        device.setLastJobStatus(model.getLastJobStatus());
        device.setZoneNumber(model.getZoneNumber());

        // The hooks run only after the scalars are set. Each assigns only its own association, and
        // none of them sets credentialUsages, historyJobs or pushPresets.
        toEntityZone(model, device);
        toEntitySchedule(model, device);
        toEntityAccount(model, device);
        toEntityCredentials(model, device);
        toEntityEnablePassword(model, device);
        toEntityConfigurePassword(model, device);
        toEntityGroup(model, device);
        toEntityDeviceConnections(model, device);
        toEntityTags(model, device);
        toEntityBackups(model, device);

        return device;
    }

    @Override
    public Device toModel(DeviceEntity entity) {
        if (entity == null) {
            return null;
        }

        // The model is assembled through its builder, which the hooks below fill in before the
        // build call that produces the returned Device.
        Device.DeviceBuilder device = Device.builder();

        device.id(entity.getId());
        device.createTime(entity.getCreateTime());
        device.uuid(entity.getUuid());
        device.remoteUuid(entity.getRemoteUuid());
        device.address(entity.getAddress());
        device.description(entity.getDescription());
        device.trackDefaultSchedule(entity.getTrackDefaultSchedule());
        device.vendor(entity.getVendor());
        device.type(entity.getType());
        device.model(entity.getModel());
        device.deviceState(entity.getDeviceState());
        device.hasEnableMode(entity.isHasEnableMode());
        device.hasConfigureMode(entity.isHasConfigureMode());
        device.managed(entity.isManaged());
        device.lastJobStatus(entity.getLastJobStatus());
        device.zoneNumber(entity.getZoneNumber());

        // Each hook checks whether its association is loaded before reading it, so an unfetched
        // association ends up on the model as an id or an empty collection.
        toModelZone(device, entity);
        toModelSchedule(device, entity);
        toModelAccount(device, entity);
        toModelCredentials(device, entity);
        toModelEnablePassword(device, entity);
        toModelConfigurePassword(device, entity);
        toModelGroup(device, entity);
        toModelDeviceConnections(device, entity);
        toModelTags(device, entity);
        toModelBackups(device, entity);

        return device.build();
    }
}
