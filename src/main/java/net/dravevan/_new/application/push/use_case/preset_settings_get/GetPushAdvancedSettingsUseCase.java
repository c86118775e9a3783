/*
 * Contract for fetching one push preset advanced settings model by the id in a command, failing
 * with NotFoundException when none exists.
 */
package net.dravevan._new.application.push.use_case.preset_settings_get;

import lombok.NonNull;

import net.dravevan._new.application.push.domain.PushPresetAdvancedSettingsModel;
import net.dravevan.common.exception.NotFoundException;

public interface GetPushAdvancedSettingsUseCase {
    PushPresetAdvancedSettingsModel getPushAdvancedSettings(@NonNull GetPushAdvancedSettingsCommand command) throws NotFoundException;
}
