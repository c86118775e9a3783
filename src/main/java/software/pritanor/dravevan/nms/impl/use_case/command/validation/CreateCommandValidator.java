/*
 * Checks a preset create command by running four validators, one each for connection details,
 * credentials, advanced settings and sync rules. It reports the first failure in that fixed order,
 * or returns the command itself when all pass. Instances come from the Lombok builder, as
 * CreateCommandValidatorFactory does, since the constructor is package-private.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation;

import java.util.Set;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;

import software.pritanor.dravevan.nms.spi.use_case.NmsAdvancedSettings;
import software.pritanor.dravevan.nms.spi.use_case.NmsConnectionDetails;
import software.pritanor.dravevan.nms.spi.use_case.NmsCredentials;
import software.pritanor.dravevan.nms.spi.use_case.SyncRule;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_create.SyncPresetCreateCommand;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
final class CreateCommandValidator implements Validator<SyncPresetCreateCommand> {

    @NonNull
    private final Validator<NmsConnectionDetails> connectionDetailsValidator;
    @NonNull
    private final Validator<NmsCredentials> credentialsValidator;
    @NonNull
    private final Validator<NmsAdvancedSettings> advancedSettingsValidator;
    @NonNull
    private final Validator<Set<SyncRule>> syncRuleValidator;

    @Override
    public Result<SyncPresetCreateCommand> validate(@NonNull SyncPresetCreateCommand command) {
        // All four validators run before any result is inspected, so every part is checked even
        // when an earlier one fails. Only one error is returned: if both credentials and sync
        // rules fail, the credentials error wins.
        final var nmsConnectionDetailsResult = connectionDetailsValidator.validate(command.getConnectionDetails());
        final var nmsCredentialsResult = credentialsValidator.validate(command.getCredentials());
        final var nmsAdvancedSettingsResult = advancedSettingsValidator.validate(command.getAdvancedSettings());
        final var syncRulesResult = syncRuleValidator.validate(command.getSyncRules());

        if (!nmsConnectionDetailsResult.isSuccess()) {
            return Result.failure(nmsConnectionDetailsResult.error());
        } else if (!nmsCredentialsResult.isSuccess()) {
            return Result.failure(nmsCredentialsResult.error());
        } else if (!nmsAdvancedSettingsResult.isSuccess()) {
            return Result.failure(nmsAdvancedSettingsResult.error());
        } else if (!syncRulesResult.isSuccess()) {
            return Result.failure(syncRulesResult.error());
        } else {
            // On success the original command is carried back unchanged.
            return Result.success(command);
        }
    }
}
