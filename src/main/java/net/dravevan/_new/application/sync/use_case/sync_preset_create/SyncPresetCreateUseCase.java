package net.dravevan._new.application.sync.use_case.sync_preset_create;

import lombok.NonNull;

import net.dravevan._new.ValidationException;

/**
 * Creates a sync preset from a command. Invalid data ends in ValidationException rather than a
 * stored preset.
 */
public interface SyncPresetCreateUseCase {

    /**
     * Use this Use Case to add a new preset from given data.
     * <p>
     * In exchange for your data, you will receive: a long type value, which represents the newly created preset id.
     * <p>
     * <b>Exceptions:</b>
     * <br>
     * In case you pass an invalid data, you will be met with the {@link ValidationException}.
     *
     * @param command command containing the data to create a new preset from.
     * @return The newly created preset id
     * @throws ValidationException In case any data provided are not valid.
     */
    long createPreset(@NonNull SyncPresetCreateCommand command) throws ValidationException;
}
