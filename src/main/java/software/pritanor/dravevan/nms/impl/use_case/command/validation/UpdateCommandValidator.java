/*
 * Checks a sync-preset update command by handing its id, connection details, credentials, advanced
 * settings and sync rules to five separate validators. All five run before any result is
 * inspected. The first failure in that fixed order is then returned, so only one error surfaces
 * per call. On success the original command comes back unchanged inside a successful result.
 */
package software.pritanor.dravevan.nms.impl.use_case.command.validation;

import java.util.Set;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.common.Validator;
import net.dravevan.common.lang.Result;

import software.pritanor.dravevan.nms.spi.use_case.NmsAdvancedSettings;
import software.pritanor.dravevan.nms.spi.use_case.NmsConnectionDetails;
import software.pritanor.dravevan.nms.spi.use_case.NmsCredentials;
import software.pritanor.dravevan.nms.spi.use_case.SyncRule;
import software.pritanor.dravevan.nms.spi.use_case.sync_preset_update.SyncPresetUpdateCommand;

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
    @NonNull
    private final Validator<Long> idValidator;

    @Override
    public Result<SyncPresetUpdateCommand> validate(@NonNull SyncPresetUpdateCommand command) {

        // Every validator is called even when an earlier one fails; for example, if both the id
        // and the credentials are invalid, both validators still run but only the id error is
        // returned.
        final Result<Long> idResult = idValidator.validate(command.getId());
        final Result<NmsConnectionDetails> nmsConnectionDetailsResult =
                connectionDetailsValidator.validate(command.getConnectionDetails());
        final Result<NmsCredentials> nmsCredentialsResult =
                credentialsValidator.validate(command.getCredentials());
        final Result<NmsAdvancedSettings> nmsAdvancedSettingsResult =
                advancedSettingsValidator.validate(command.getAdvancedSettings());
        final Result<Set<SyncRule>> syncRuleResult = syncRuleValidator.validate(command.getSyncRules());

        if (!idResult.isSuccess()) {
            return Result.failure(idResult.error());
        }

        if (!nmsConnectionDetailsResult.isSuccess()) {
            return Result.failure(nmsConnectionDetailsResult.error());
        }

        if (!nmsCredentialsResult.isSuccess()) {
            return Result.failure(nmsCredentialsResult.error());
        }

        if (!nmsAdvancedSettingsResult.isSuccess()) {
            return Result.failure(nmsAdvancedSettingsResult.error());
        }

        if (!syncRuleResult.isSuccess()) {
            return Result.failure(syncRuleResult.error());
        }

        return Result.success(command);
    }
}
