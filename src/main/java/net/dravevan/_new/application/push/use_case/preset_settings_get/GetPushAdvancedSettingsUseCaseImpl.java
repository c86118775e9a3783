/*
 * Implements the lookup by asking the persistence adapter for the settings with the command's id
 * and turning an empty result into NotFoundException. The fetched model is logged at debug level
 * and returned as the persistence layer gave it.
 */
package net.dravevan._new.application.push.use_case.preset_settings_get;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.domain.PushPresetAdvancedSettingsModel;
import net.dravevan.common.exception.NotFoundException;

import org.modelmapper.ModelMapper;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class GetPushAdvancedSettingsUseCaseImpl implements GetPushAdvancedSettingsUseCase {
    @NonNull
    private final PushPersistence pushPersistence;

    @NonNull
    private final ModelMapper modelMapper;

    @Override
    public PushPresetAdvancedSettingsModel getPushAdvancedSettings(@NonNull final GetPushAdvancedSettingsCommand command) throws NotFoundException {
        // The message uses the command's own toString, which prints only the id.
        log.debug("[getPushAdvancedSettings] get push advanced settings command = '{}'", command);

        // orElseThrow unwraps the Optional, so an unknown id reaches the caller as
        // NotFoundException instead of a null result.
        PushPresetAdvancedSettingsModel pushPresetAdvancedSettings = pushPersistence.getPushAdvancedSettings(command.getPushAdvancedSettingsId())
            .orElseThrow(() -> new NotFoundException("Push preset advanced settings not found"));

        log.debug("[getPushAdvancedSettings] '{}'", pushPresetAdvancedSettings);

        return pushPresetAdvancedSettings;
    }
}
