/*
 * Immutable value holding a set of push preset preview projections, built through its Lombok
 * builder; the set is required, so building it with a null set throws NullPointerException.
 */
package net.dravevan._new.application.push.use_case.preset_get.preview;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.dravevan.data.repository.job.push.preset.PushPresetPreviewProjection;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@EqualsAndHashCode
@ToString
@Getter
public final class GetPushPresetPreviewResult {

    @NonNull
    private final Set<PushPresetPreviewProjection> pushPresetPreview;

}
