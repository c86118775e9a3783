/*
 * Port that reads the preview of one sync preset by id with its current sync status, or throws
 * NotFoundException when the preset is absent.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_preview_get;

import lombok.NonNull;

import net.dravevan._new.application.sync.adapter.persistence.impl.SyncPresetPreview;
import net.dravevan.service.NotFoundException;

public interface SyncPresetPreviewGetUseCase {
    
    SyncPresetPreview get(@NonNull SyncPresetPreviewGetCommand command) throws NotFoundException;

}
