/*
 * Read-side persistence port for device projections, giving the projections that match a command
 * and how many match.
 */
package net.dravevan.service.priv.impl.device.adapter.persistence;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.repository.device.ProjectDeviceCommand;

public interface DeviceProjectionPersistence {

    List<DeviceProjection> get(@NonNull ProjectDeviceCommand command);

    int count(@NonNull ProjectDeviceCommand command);
}
