/*
 * Declares the single operation that applies a push advanced-settings update command.
 */
package net.dravevan._new.application.push.use_case.preset_settings_update;

import lombok.NonNull;

public interface UpdatePushAdvancedSettingsUseCase {

    void updatePushAdvancedSettings(@NonNull final UpdatePushAdvancedSettingsCommand command);

}
