package software.pritanor.dravevan.nms.spi.use_case.sync_preset_get;

import lombok.NonNull;

import net.dravevan.common.exception.NotFoundException;

import software.pritanor.dravevan.nms.spi.domain.SyncPresetModel;

/**
 * An unknown id is reported as NotFoundException, so callers handle absence through the exception
 * rather than a null return.
 */
public interface SyncPresetGetUseCase {

    /**
     * Get sync preset.
     *
     * @param command {@link SyncPresetGetCommand}
     *
     * @return {@link SyncPresetModel}
     *
     * @throws NotFoundException If preset with id was not found
     */
    SyncPresetModel get(@NonNull SyncPresetGetCommand command) throws NotFoundException;

}
