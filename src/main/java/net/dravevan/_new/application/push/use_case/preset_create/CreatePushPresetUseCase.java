/*
 * Contract for creating a push preset from a command and returning its new id.
 */
package net.dravevan._new.application.push.use_case.preset_create;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;

public interface CreatePushPresetUseCase {

    long createPushPreset(@NonNull CreatePushPresetCommand command) throws NotFoundException;
}
