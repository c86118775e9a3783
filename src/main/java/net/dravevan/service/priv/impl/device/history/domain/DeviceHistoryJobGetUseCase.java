/*
 * Contract for fetching a device's history job from a command; callers must handle
 * DeviceNotFoundException and AccessDeniedException, which are declared as checked failures.
 */
package net.dravevan.service.priv.impl.device.history.domain;

import lombok.NonNull;

import net.dravevan.service.priv.impl.device.AccessDeniedException;
import net.dravevan.service.priv.impl.device.DeviceNotFoundException;
import net.dravevan.service.priv.impl.device.history.domain.model.DeviceHistoryJobGetCommand;
import net.dravevan.service.priv.impl.device.history.domain.model.DeviceHistoryJobGetResult;

public interface DeviceHistoryJobGetUseCase {
    /**
     * The command must be non-null; the result reports other failures through its error field.
     */
    DeviceHistoryJobGetResult getDeviceHistory(@NonNull DeviceHistoryJobGetCommand command) throws DeviceNotFoundException, AccessDeniedException;
}
