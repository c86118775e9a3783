/*
 * Contract for reading sync preset previews, given a command that carries no fields.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_previews_get;

import java.util.Set;

import lombok.NonNull;

import net.dravevan._new.application.sync.adapter.persistence.impl.SyncPresetPreview;

public interface SyncPresetPreviewsGetUseCase {

    Set<SyncPresetPreview> get(@NonNull SyncPresetPreviewsGetCommand command);
}
