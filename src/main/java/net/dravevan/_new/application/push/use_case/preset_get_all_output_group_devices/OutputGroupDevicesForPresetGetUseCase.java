package net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices;

import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;

/**
 * In Push, preset can contain multiple output groups and each output group can cover multiple devices,
 * this use case is focused on getting a combined set of devices for output groups belonging to a Push
 * preset.
 */
public interface OutputGroupDevicesForPresetGetUseCase {

    /**
     * Get a paginated list of devices for output groups mapped to a Push preset, use the
     * {@link net.dravevan._new.application.Page} object to get metadata for paginated results and the paged devices.
     *
     * @param command the command object used to add query parameters
     * @return device collection
     */
    Result<Page<OutputGroupDeviceForPresetProjection>> list(@NonNull OutputGroupDevicesForPresetGetCommand command);

    /**
     * Get the size of the device list filtered by search query parameters included in the command, this number
     * might differ from the device list size when the pagination configuration is considered.
     *
     * @param command count command
     * @return the count of all filtered devices
     */
    long count(@NonNull OutputGroupDevicesForPresetCountCommand command);

}
