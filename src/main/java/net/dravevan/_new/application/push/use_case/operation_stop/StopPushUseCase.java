package net.dravevan._new.application.push.use_case.operation_stop;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;

/**
 * Cancellation is keyed by push preset ID, so an unknown preset fails.
 */
public interface StopPushUseCase {

    /**
     * Stop an ongoing Push operation if it exists
     *
     * @param command {@link StopPushCommand} push preset ID of the operation to stop
     * @throws NotFoundException push preset not found
     */
    void stopPush(@NonNull StopPushCommand command) throws NotFoundException;
}
