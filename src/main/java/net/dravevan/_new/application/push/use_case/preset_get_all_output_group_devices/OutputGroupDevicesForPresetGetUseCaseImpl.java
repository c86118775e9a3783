/*
 * Delegates device listing and counting for a push preset's output groups to persistence, logging
 * each command at info level and each result at debug level. List and count take separate command
 * types and are independent calls; they share nothing except the persistence reference.
 */
package net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.common.lang.Result;
import net.dravevan._new.application.push.use_case.preset_get_all_output_group_devices.OutputGroupDeviceForPresetProjection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
public class OutputGroupDevicesForPresetGetUseCaseImpl implements OutputGroupDevicesForPresetGetUseCase {

    private static final Logger log = LoggerFactory.getLogger(OutputGroupDevicesForPresetGetUseCaseImpl.class);

    @NonNull
    private final PushPersistence persistence;

    @Override
    public Result<Page<OutputGroupDeviceForPresetProjection>> list(@NonNull final OutputGroupDevicesForPresetGetCommand command) {
        log.info("[list] getting output group devices for preset with command = '{}'", command);
        // Paging and filtering are left to persistence, and the Result is returned as received,
        // without inspection.
        Result<Page<OutputGroupDeviceForPresetProjection>> result = persistence.findOutputGroupDevicesForPreset(command);
        log.debug("[list] returning '{}'", result);
        return result;
    }

    @Override
    public long count(@NonNull final OutputGroupDevicesForPresetCountCommand command) {
        log.info("[count] getting output group devices count for preset with command = '{}'", command);
        // Counts all devices that match the filter, regardless of page size, so it can differ from
        // the size of one listed page.
        long result = persistence.countOutputGroupDevicesForPreset(command);
        log.debug("[count] returning '{}'", result);
        return result;
    }
}
