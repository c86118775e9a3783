package net.dravevan._new.application.push.use_case.preset_push_target_add_device_or_tag;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.common.exception.NotFoundException;

/**
 *
 * UseCase implementation for adding tag or device push targets for a push preset
 *
 */
@Slf4j
@Builder
public final class AddPushTargetUseCaseImpl implements AddPushTargetUseCase {

    @NonNull
    private final PushPersistence pushPersistence;

    /**
     * Adds device or tag push targets to a push preset
     *
     * @param command {@link AddPushTargetCommand} used to issue the command
     * @throws NotFoundException when a push preset or targets are not found
     */
    @Override
    public void addPushTarget(@NonNull AddPushTargetCommand command) throws NotFoundException {
        // The command is logged whole, so its toString decides what appears in the debug log.
        log.debug("[addPushTarget] adding push targets with command = '{}'", command);
        // A null target type throws NullPointerException here, before any persistence call.
        switch (command.getTargetType()) {
            case DEVICE:
                pushPersistence.addDeviceTargetsToPushPreset(command.getPushPresetId(), command.getTargetIds());
                break;
            case TAG:
                pushPersistence.addTagTargetsToPushPreset(command.getPushPresetId(), command.getTargetIds());
                break;
            default:
                // Reached only for a target type with no branch above; failing here avoids
                // silently adding nothing.
                throw new IllegalStateException("Unhandled push preset target type");
        }
        // Skipped when persistence throws NotFoundException, so this line marks success only.
        log.debug("[addPushTarget] adding push targets completed");
    }
}
