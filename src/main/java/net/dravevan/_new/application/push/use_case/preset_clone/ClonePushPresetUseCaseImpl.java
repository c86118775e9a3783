/*
 * Clones a push preset through the persistence port. It first asks persistence for a name for the
 * copy, then calls one of two clone overloads depending on whether the command has an output
 * group, and returns the id persistence gives back. The builder needs a non-null persistence.
 */
package net.dravevan._new.application.push.use_case.preset_clone;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan.common.exception.NotFoundException;

/**
 * Clone push preset use case implementation.
 */
@Slf4j
@Builder
public final class ClonePushPresetUseCaseImpl implements ClonePushPresetUseCase {

    @NonNull
    private final PushPersistence pushPersistence;

    @Override
    public long clonePushPreset(@NonNull ClonePushPresetCommand command) throws NotFoundException {

        log.debug("[clonePushPreset] clone push preset with command = '{}'", command);

        // The name is fetched before cloning so that both overloads get the same name.
        String clonePushPresetName = this.pushPersistence.getClonePresetName(command.getPushPresetId());

        final Long cloneId;

        // When the group id is null, the overload without a group argument is used.
        if(command.getOutputGroupId() != null) {
            cloneId = this.pushPersistence.clonePushPreset(command.getPushPresetId(), clonePushPresetName, command.getOutputGroupId());
        } else {
            cloneId = this.pushPersistence.clonePushPreset(command.getPushPresetId(), clonePushPresetName);
        }

        log.debug("[clonePushPreset] push preset cloned");

        // Unboxed to long on return, so a null id would raise NullPointerException.
        return cloneId;
    }
}
