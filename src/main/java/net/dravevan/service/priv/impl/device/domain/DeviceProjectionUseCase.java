/*
 * Domain-level contract for reading device projections and their count by command, matching the
 * persistence port's two methods.
 */
package net.dravevan.service.priv.impl.device.domain;

import java.util.List;

import lombok.NonNull;

import net.dravevan.data.repository.device.DeviceProjection;
import net.dravevan.data.repository.device.ProjectDeviceCommand;

public interface DeviceProjectionUseCase {

    List<DeviceProjection> get(@NonNull ProjectDeviceCommand command);

    int count(@NonNull ProjectDeviceCommand command);
}
