/*
 * Applies an advanced-settings update by copying the command's fields into a new
 * PushPresetAdvancedSettingsModel, with the id wrapped in an Identity. The model then goes to
 * PushPersistence.update. The command's principal is not passed on. Instances come from the Lombok
 * builder, which needs a persistence dependency.
 */
package net.dravevan._new.application.push.use_case.preset_settings_update;

import lombok.Builder;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Identity;
import net.dravevan._new.application.push.adapter.persistence.PushPersistence;
import net.dravevan._new.application.push.domain.PushPresetAdvancedSettingsModel;

@Slf4j
@Builder
public final class UpdatePushAdvancedSettingsUseCaseImpl implements UpdatePushAdvancedSettingsUseCase {

    /**
     * The builder throws NullPointerException at build time if this is null.
     */
    @NonNull
    private final PushPersistence pushPersistence;

    @Override
    public void updatePushAdvancedSettings(@NonNull final UpdatePushAdvancedSettingsCommand command) {

        // Uses the command's toString, so passwords appear only as character counts.
        log.debug("[updatePushAdvancedSettings] update push advanced settings command = '{}'", command);

        // Nullable values such as timeout and the passwords are copied exactly as given, null
        // included.
        PushPresetAdvancedSettingsModel pushPresetAdvancedSettingsModel = new PushPresetAdvancedSettingsModel();
        pushPresetAdvancedSettingsModel.setIdentity(Identity.of(command.getId()));
        pushPresetAdvancedSettingsModel.setCreateTime(command.getCreateTime());
        pushPresetAdvancedSettingsModel.setPromptMatchingMode(command.getPromptMatchingMode());
        pushPresetAdvancedSettingsModel.setOverrideTimeouts(command.getOverrideTimeouts());
        pushPresetAdvancedSettingsModel.setTimeout(command.getTimeout());
        pushPresetAdvancedSettingsModel.setOverrideCredentials(command.getOverrideCredentials());
        pushPresetAdvancedSettingsModel.setUsername(command.getUsername());
        pushPresetAdvancedSettingsModel.setPassword(command.getPassword());
        pushPresetAdvancedSettingsModel.setEnablePassword(command.getEnablePassword());
        pushPresetAdvancedSettingsModel.setConfigurePassword(command.getConfigurePassword());

        // If update throws, the exception reaches the caller and the closing debug line is
        // skipped.
        pushPersistence.update(pushPresetAdvancedSettingsModel);

        log.debug("[updatePushAdvancedSettings] push advanced settings '{}' have been updated",
                pushPresetAdvancedSettingsModel.getIdentity().getId());

    }
}
