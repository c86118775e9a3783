package net.dravevan._new.application.push.use_case.preset_push_target_delete;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.common.exception.NotFoundException;

/**
 * <p>
 * UseCase implementation for removing tag or device push targets from a push preset
 */
@Slf4j
@Builder
public final class RemovePushTargetUseCaseImpl implements RemovePushTargetUseCase {

    @NonNull
    private final PushPersistence pushPersistence;

    /**
     * <p>
     * Removes device or tag push targets from a push preset
     *
     * @param command {@link RemovePushTargetCommand} used to issue the command
     * @throws NotFoundException when a push preset or targets are not found
     */
    @Override
    public void removePushTarget(@NonNull RemovePushTargetCommand command) throws NotFoundException {
        log.debug("[removePushTarget] removing push targets with command = '{}'", command);
        // A null target type throws NullPointerException here, before any persistence call.
        switch (command.getTargetType()) {
            case DEVICE:
                // Device and tag branches pass the same preset id and id list; only the
                // persistence method differs.
                pushPersistence.removeDeviceTargetsFromPreset(command.getPushPresetId(), command.getTargetIds());
                break;
            case TAG:
                pushPersistence.removeTagTargetsFromPreset(command.getPushPresetId(), command.getTargetIds());
                break;
            default:
                // Reached only for a target type with no branch above; failing here avoids
                // silently removing nothing.
                throw new IllegalStateException("Unhandled push preset target type");
        }
        log.debug("[removePushTarget] removing push targets completed");
    }
}
