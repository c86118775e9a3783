/*
 * Checks a sync preset update command: first its id, then the same four parts as the create check,
 * each through its own injected validator. The class is package-private and built through a Lombok
 * builder that rejects any null validator.
 */
package net.dravevan._new.application.sync.use_case.command.validation;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.ValidationException;
import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.NmsAdvancedSettings;
import net.dravevan._new.application.sync.use_case.command.NmsConnectionDetails;
import net.dravevan._new.application.sync.use_case.command.NmsCredentials;
import net.dravevan._new.application.sync.use_case.command.SyncRule;
import net.dravevan._new.application.sync.use_case.sync_preset_update.SyncPresetUpdateCommand;

@Builder
final class UpdateCommandValidator implements Validator<SyncPresetUpdateCommand> {

    @NonNull
    private final Validator<NmsConnectionDetails> connectionDetailsValidator;
    @NonNull
    private final Validator<NmsCredentials> credentialsValidator;
    @NonNull
    private final Validator<NmsAdvancedSettings> advancedSettingsValidator;
    @NonNull
    private final Validator<Set<SyncRule>> syncRuleValidator;
    /**
     * Runs before the part validators, so a command without an id fails before its contents are
     * looked at.
     */
    @NonNull
    private final Validator<Long> idValidator;

    @Override
    public void validate(SyncPresetUpdateCommand command) throws ValidationException {
        idValidator.validate(command.getId());
        connectionDetailsValidator.validate(command.getConnectionDetails());
        credentialsValidator.validate(command.getCredentials());
        advancedSettingsValidator.validate(command.getAdvancedSettings());
        syncRuleValidator.validate(command.getSyncRules());
    }
}
