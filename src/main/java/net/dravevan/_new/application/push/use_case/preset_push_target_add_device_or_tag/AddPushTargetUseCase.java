package net.dravevan._new.application.push.use_case.preset_push_target_add_device_or_tag;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;

/**
 *
 * UseCase interface for adding tag or device push targets for a push preset
 *
 */
public interface AddPushTargetUseCase {

    /**
     *
     * Method for adding push targets to a push preset
     *
     * @param command {@link AddPushTargetCommand} used to issue the command
     * @throws NotFoundException when a push preset or targets are not found
     */
    void addPushTarget(@NonNull AddPushTargetCommand command) throws NotFoundException;
}
