/*
 * Read contract for one push preset, offered as a standard detail projection or a custom
 * projection, with NotFoundException when no preset matches.
 */
package net.dravevan._new.application.push.use_case.preset_get.detailed;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetDetailProjection;

public interface GetPushPresetUseCase {
    PushPresetDetailProjection get(@NonNull GetPushPresetCommand command) throws NotFoundException;

    /**
     * Takes the same command as get but returns the custom projection type.
     */
    CustomPushPresetProjection getCustom(@NonNull GetPushPresetCommand command) throws NotFoundException;
}
