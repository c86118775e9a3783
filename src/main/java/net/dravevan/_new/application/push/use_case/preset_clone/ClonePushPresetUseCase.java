/*
 * Contract for cloning a push preset from a command; returns the new preset's id.
 */
package net.dravevan._new.application.push.use_case.preset_clone;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;

public interface ClonePushPresetUseCase {

    long clonePushPreset(@NonNull ClonePushPresetCommand command) throws NotFoundException;
}
