/*
 * Checks a sync preset create command part by part, handing connection details, credentials,
 * advanced settings and sync rules each to its own injected validator. The validators come from
 * the builder, and the class is package-private, so it is assembled within this package.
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
import net.dravevan._new.application.sync.use_case.sync_preset_create.SyncPresetCreateCommand;

@Builder
final class CreateCommandValidator implements Validator<SyncPresetCreateCommand> {

    /**
     * The constructor behind Lombok's builder throws NullPointerException for a null value in any
     * of these validator fields.
     */
    @NonNull
    private final Validator<NmsConnectionDetails> connectionDetailsValidator;
    @NonNull
    private final Validator<NmsCredentials> credentialsValidator;
    @NonNull
    private final Validator<NmsAdvancedSettings> advancedSettingsValidator;
    @NonNull
    private final Validator<Set<SyncRule>> syncRuleValidator;

    @Override
    public void validate(@NonNull SyncPresetCreateCommand command) throws ValidationException {
        connectionDetailsValidator.validate(command.getConnectionDetails());
        credentialsValidator.validate(command.getCredentials());
        advancedSettingsValidator.validate(command.getAdvancedSettings());
        syncRuleValidator.validate(command.getSyncRules());
    }
}
