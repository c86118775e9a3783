/*
 * Builds the validator for a sync preset update command by choosing connection details,
 * credentials, advanced settings and sync rule validators from four factories, based on the
 * command's importer type, and pairing them with one id validator. The factories and the id
 * validator are fixed at construction. Each getValidator call asks every factory again and
 * assembles a new UpdateCommandValidator.
 */
package net.dravevan._new.application.sync.use_case.command.validation;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.Validator;
import net.dravevan._new.application.sync.use_case.command.validation.advance_settings.AdvancedSettingsValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.connection_details.ConnectionDetailsValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.credentials.CredentialsValidatorFactory;
import net.dravevan._new.application.sync.use_case.command.validation.sync_rules.SyncRuleValidatorFactory;
import net.dravevan._new.application.sync.use_case.sync_preset_update.SyncPresetUpdateCommand;

public final class UpdateCommandValidatorFactory {

    @NonNull
    private final ConnectionDetailsValidatorFactory connectionDetailsValidatorFactory;
    @NonNull
    private final CredentialsValidatorFactory credentialsValidatorFactory;
    @NonNull
    private final AdvancedSettingsValidatorFactory advancedSettingsValidatorFactory;
    @NonNull
    private final SyncRuleValidatorFactory syncRuleValidatorFactory;
    /**
     * This one instance goes into every validator this factory returns, so all of them share it,
     * unlike the four validators fetched per call.
     */
    @NonNull
    private final Validator<Long> idValidator;

    /**
     * All four factories are keyed by the same getImporterType() value, so every section is
     * checked against one importer type. A null command fails Lombok's null check before any
     * factory is consulted.
     */
    public Validator<SyncPresetUpdateCommand> getValidator(@NonNull final SyncPresetUpdateCommand command) {
        return UpdateCommandValidator.builder()
                .idValidator(idValidator)
                .connectionDetailsValidator(connectionDetailsValidatorFactory.getValidator(command.getImporterType()))
                .credentialsValidator(credentialsValidatorFactory.getValidator(command.getImporterType()))
                .advancedSettingsValidator(advancedSettingsValidatorFactory.getValidator(command.getImporterType()))
                .syncRuleValidator(syncRuleValidatorFactory.getValidator(command.getImporterType()))
                .build();
    }

    @Builder
    UpdateCommandValidatorFactory(@NonNull final ConnectionDetailsValidatorFactory connectionDetailsValidatorFactory,
                                  @NonNull final CredentialsValidatorFactory credentialsValidatorFactory,
                                  @NonNull final AdvancedSettingsValidatorFactory advancedSettingsValidatorFactory,
                                  @NonNull final SyncRuleValidatorFactory syncRuleValidatorFactory,
                                  @NonNull final Validator<Long> idValidator) {
        this.connectionDetailsValidatorFactory = connectionDetailsValidatorFactory;
        this.credentialsValidatorFactory = credentialsValidatorFactory;
        this.advancedSettingsValidatorFactory = advancedSettingsValidatorFactory;
        this.syncRuleValidatorFactory = syncRuleValidatorFactory;
        this.idValidator = idValidator;
    }
}
