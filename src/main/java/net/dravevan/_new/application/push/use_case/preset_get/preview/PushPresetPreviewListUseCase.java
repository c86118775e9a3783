/*
 * Contract for listing push preset previews for the command's principal, returned as pages of
 * either the standard or the custom projection.
 */
package net.dravevan._new.application.push.use_case.preset_get.preview;

import lombok.NonNull;

import net.dravevan._new.application.push.use_case.preset_get.detailed.CustomPushPresetProjection;
import net.dravevan.data.repository.job.push.preset.PushPresetPreviewProjection;

import org.springframework.data.domain.Page;

public interface PushPresetPreviewListUseCase {

    Page<PushPresetPreviewProjection> list(@NonNull PushPresetPreviewListCommand command);

    Page<CustomPushPresetProjection> customList(@NonNull PushPresetPreviewListCommand command);

}
