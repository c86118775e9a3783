package net.dravevan._new.application.push.use_case.preset_push_target_add_output_group;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.common.exception.NotFoundException;

/**
 *
 * UseCase implementation for setting the devices of an output group as push targets for a push preset
 *
 */
@Slf4j
@Builder
public final class SetOutputGroupDevicesAsPushTargetUseCaseImpl implements SetOutputGroupDevicesAsPushTargetUseCase {

    /**
     * Lombok makes the built use case reject a missing persistence with NullPointerException.
     */
    @NonNull
    private final PushPersistence pushPersistence;

    /**
     * Sets the devices of an output group as the new device targets of a push preset
     *
     * @param command {@link SetOutputGroupDevicesAsPushTargetCommand} used to issue the command
     * @throws NotFoundException when the push preset or output group are not found
     */
    @Override
    public void setOutputGroupDevicesAsPushTarget(@NonNull SetOutputGroupDevicesAsPushTargetCommand command) throws NotFoundException {
        log.debug("[setOutputGroupDevicesAsPushTarget] Setting output group's devices as the new push preset device targets with command = '{}'", command);
        // A single call replaces the preset's stored targets with the output group's devices, so
        // there is no target type to dispatch on.
        pushPersistence.setOutputGroupDevicesAsPushTarget(command.getPushPresetId(), command.getOutputGroupId());
        log.debug("[setOutputGroupDevicesAsPushTarget] output group's devices added");
    }
}
