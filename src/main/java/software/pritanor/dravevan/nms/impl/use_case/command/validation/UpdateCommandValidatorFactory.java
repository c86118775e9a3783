/*
 * Assembles a validator for update commands, picking the connection-details, credentials,
 * advanced-settings and sync-rule validators by the command's importer type while reusing one
 * shared id validator. The command passed in only drives that choice; validation happens later,
 * when validate is called on the returned validator.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.Validator;

import software.pritanor.dravevan.nms.impl.use_case.command.validation.advance_settings.AdvancedSettingsValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.connection_details.ConnectionDetailsValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.credentials.CredentialsValidatorFactory;
import software.pritanor.dravevan.nms.impl.use_case.command.validation.sync_rules.SyncRuleValidatorFactory;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_update.SyncPresetUpdateCommand;

@Builder
public final class UpdateCommandValidatorFactory {

    @NonNull
    private final ConnectionDetailsValidatorFactory connectionDetailsValidatorFactory;
    @NonNull
    private final CredentialsValidatorFactory credentialsValidatorFactory;
    @NonNull
    private final AdvancedSettingsValidatorFactory advancedSettingsValidatorFactory;
    @NonNull
    private final SyncRuleValidatorFactory syncRuleValidatorFactory;
    @NonNull
    private final Validator<Long> idValidator;

    /**
     * A new validator is built on each call, and all four type-specific factories are asked with
     * the same importer type, so their validators match one another; a null command throws a
     * NullPointerException from Lombok's check.
     */
    public Validator<SyncPresetUpdateCommand> getValidator(@NonNull SyncPresetUpdateCommand command) {
        return UpdateCommandValidator.builder()
                .idValidator(idValidator)
                .connectionDetailsValidator(connectionDetailsValidatorFactory.getValidator(command.getImporterType()))
                .credentialsValidator(credentialsValidatorFactory.getValidator(command.getImporterType()))
                .advancedSettingsValidator(advancedSettingsValidatorFactory.getValidator(command.getImporterType()))
                .syncRuleValidator(syncRuleValidatorFactory.getValidator(command.getImporterType()))
                .build();
    }
}
