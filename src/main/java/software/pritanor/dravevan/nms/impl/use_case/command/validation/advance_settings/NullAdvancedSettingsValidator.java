/*
 * Validates advanced settings for importer types that take none. A null value succeeds, and any
 * non-null value fails with INVALID. The failure message names the importer type given at
 * construction.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation.advance_settings;

import lombok.NonNull;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;
import net.dravevan.common.lang.ValidationErrorCodes;
import net.dravevan.data.schema.job.sync.ImporterType;

import software.pritanor.dravevan.nms.spi.use_case.NmsAdvancedSettings;

final class NullAdvancedSettingsValidator implements Validator<NmsAdvancedSettings> {

    @NonNull
    private final ImporterType importerType;

    NullAdvancedSettingsValidator(@NonNull ImporterType importerType) {
        this.importerType = importerType;
    }

    @Override
    public Result<NmsAdvancedSettings> validate(NmsAdvancedSettings advancedSettings) {
        // The type name is built into the message, so a LIBRENMS request that carries settings
        // fails with "LIBRENMS has no advanced settings".
        if (advancedSettings != null) {
            return Result.failure(net.dravevan.common.lang.Error.error(ValidationErrorCodes.INVALID, importerType.name() + " has no advanced settings"));
        }

        return Result.success();
    }
}
