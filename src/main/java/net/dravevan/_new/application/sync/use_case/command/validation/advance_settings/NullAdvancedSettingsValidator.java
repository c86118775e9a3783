/*
 * Rejects advanced settings for importer types that have none: null settings pass, and any
 * non-null value fails.
 */
package net.dravevan._new.application.sync.use_case.command.validation.advance_settings;

import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsAdvancedSettings;
import net.dravevan.data.schema.job.sync.ImporterType;

final class NullAdvancedSettingsValidator implements Validator<NmsAdvancedSettings> {

    @NonNull
    private final ImporterType importerType;

    @Override
    public void validate(final NmsAdvancedSettings advancedSettings) throws ValidationException {
        if (advancedSettings != null) {
            // name() yields the enum constant's declared name, so the message starts with the
            // importer type exactly as it is spelled in ImporterType.
            throw new ValidationException(importerType.name() + " has no advanced settings");
        }
    }

    NullAdvancedSettingsValidator(@NonNull final ImporterType importerType) {
        this.importerType = importerType;
    }
}
