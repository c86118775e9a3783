/*
 * Contract for loading a single push preset preview, as either the standard or the custom
 * projection, for the principal in the command; either lookup throws NotFoundException when no
 * preset matches.
 */
package net.dravevan._new.application.push.use_case.preset_get.preview;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;
import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetPreviewProjection;

public interface GetPushPresetPreviewUseCase {

    PushPresetPreviewProjection get(@NonNull GetPushPresetPreviewCommand command) throws NotFoundException;

    CustomPushPresetProjection getCustom(@NonNull GetPushPresetPreviewCommand command) throws NotFoundException;

}
