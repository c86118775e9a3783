package net.dravevan._new.application.push.use_case.preset_push_target_add_output_group;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;

/**
 *
 * UseCase interface for setting the devices of an output group as push targets for a push preset
 *
 */
public interface SetOutputGroupDevicesAsPushTargetUseCase {

    /**
     *
     * Method for adding the devices of an output group as push targets to a push preset.
     * The current stored targets are removed and the devices specified are added instead.
     *
     * @param command {@link SetOutputGroupDevicesAsPushTargetCommand} used to issue the command
     * @throws NotFoundException when the push preset or output group with specified id are not found
     */
    void setOutputGroupDevicesAsPushTarget(@NonNull SetOutputGroupDevicesAsPushTargetCommand command) throws NotFoundException;
}
