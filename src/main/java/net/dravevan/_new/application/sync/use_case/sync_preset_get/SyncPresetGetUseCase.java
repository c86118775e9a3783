/*
 * Port that reads one sync preset by id and returns it with its current sync status, or throws
 * NotFoundException.
 */
package net.dravevan._new.application.sync.use_case.sync_preset_get;

import lombok.NonNull;

import net.dravevan._new.application.sync.domain.preset.SyncPresetModel;
import net.dravevan.service.NotFoundException;

public interface SyncPresetGetUseCase {

    SyncPresetModel get(@NonNull SyncPresetGetCommand command) throws NotFoundException;

}
