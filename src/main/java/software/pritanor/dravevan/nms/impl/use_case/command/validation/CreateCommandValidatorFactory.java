/*
 * Assembles a CreateCommandValidator for a given command by asking four per-part factories for
 * validators chosen by the command's importer type. The command itself is not validated here; it
 * only selects which validators to use.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.Validator;

import software.pritanor.dravevan.nms.impl.use_case.command.validation.advance_settings.AdvancedSettingsValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.connection_details.ConnectionDetailsValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.credentials.CredentialsValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules.SyncRuleValidatorFactory;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateCommand;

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
     * Builds a new validator on every call. Its validate method must still be called, and a
     * command with another importer type may need a different validator.
     */
    public Validator<SyncPresetCreateCommand> getValidator(@NonNull SyncPresetCreateCommand command) {
        return CreateCommandValidator.builder()
                .connectionDetailsValidator(connectionDetailsValidatorFactory.getValidator(command.getImporterType()))
                .credentialsValidator(credentialsValidatorFactory.getValidator(command.getImporterType()))
                .advancedSettingsValidator(advancedSettingsValidatorFactory.getValidator(command.getImporterType()))
                .syncRuleValidator(syncRuleValidatorFactory.getValidator(command.getImporterType()))
                .build();
    }
}
