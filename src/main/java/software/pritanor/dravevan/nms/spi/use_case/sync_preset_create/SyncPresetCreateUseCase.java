package software.pritanor.dravevan.nms.spi.use_case.sync_preset_create;

import lombok.NonNull;

import net.dravevan.common.exception.ValidationException;

public interface SyncPresetCreateUseCase {

    /**
     * Create a sync preset.
     *
     * @param command {@link SyncPresetCreateCommand}
     *
     * @return Id of the created preset
     *
     * @throws ValidationException On validation error
     */
    long createPreset(@NonNull SyncPresetCreateCommand command) throws ValidationException;

}
