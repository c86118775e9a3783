package net.dravevan._new.application.push.use_case.preset_push_target_delete;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;

/**
 * <p>
 * UseCase interface for removing tag or device push targets from a push preset
 */
public interface RemovePushTargetUseCase {

    /**
     * <p>
     * Method for removing push targets from a push preset
     *
     * @param command {@link RemovePushTargetCommand} used to issue the command
     * @throws NotFoundException when a push preset or targets are not found
     */
    void removePushTarget(@NonNull RemovePushTargetCommand command) throws NotFoundException;
}
