/*
 * Builds a create-command validator whose four part validators are chosen by the command's
 * importer type. Each part has its own factory, held as a required builder field. getValidator
 * asks each factory for the validator that matches the importer type and passes the four results
 * into CreateCommandValidator's builder. A new validator is built on every call.
 */
package net.dravevan._new.application.sync.use_case.command.validation;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.validation.advance_settings.AdvancedSettingsValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.connection_details.ConnectionDetailsValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.credentials.CredentialsValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.sync_rules.SyncRuleValidatorFactory;
import net.dravevan._new.application.sync.use_case.sync_preset_create.SyncPresetCreateCommand;

@Builder
public final class CreateCommandValidatorFactory {

    @NonNull
    private final ConnectionDetailsValidatorFactory connectionDetailsValidatorFactory;
    @NonNull
    private final CredentialsValidatorFactory credentialsValidatorFactory;
    @NonNull
    private final AdvancedSettingsValidatorFactory advancedSettingsValidatorFactory;
    @NonNull
    private final SyncRuleValidatorFactory syncRuleValidatorFactory;

    /**
     * Only the importer type is read from the command here, and its contents are checked when the
     * returned validator runs.
     */
    public Validator<SyncPresetCreateCommand> getValidator(@NonNull SyncPresetCreateCommand command) {
        // If any factory returns null, build() throws NullPointerException, since those fields are
        // @NonNull.
        return CreateCommandValidator.builder()
                .connectionDetailsValidator(connectionDetailsValidatorFactory.getValidator(command.getImporterType()))
                .credentialsValidator(credentialsValidatorFactory.getValidator(command.getImporterType()))
                .advancedSettingsValidator(advancedSettingsValidatorFactory.getValidator(command.getImporterType()))
                .syncRuleValidator(syncRuleValidatorFactory.getValidator(command.getImporterType()))
                .build();
    }
}
