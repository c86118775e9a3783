/*
 * Fetches one model by passing the command's identity to the persistence adapter. It logs the
 * command before the lookup and the Result after it, at debug level. The adapter's Result goes
 * back unchanged, so a missing record or a storage failure is reported however that adapter
 * reports it.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_get;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.adapter.persistence.CliModeChangePasswordPersistence;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan.common.lang.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class CliModeChangePasswordGetUseCaseImpl implements CliModeChangePasswordGetUseCase {

    private static final Logger log = LoggerFactory.getLogger(CliModeChangePasswordGetUseCaseImpl.class);

    @NonNull
    private final CliModeChangePasswordPersistence persistence;

    @Override
    public Result<CliModeChangePasswordModel> get(@NonNull final CliModeChangePasswordGetCommand command) {
        log.debug("[get] getting cli mode change password with command = '{}'", command);

        // No lookup or mapping logic lives here. The Lombok null check on the parameter runs
        // first, so a null command fails before anything is logged.
        Result<CliModeChangePasswordModel> result = persistence.findByIdentity(command.getIdentity());

        log.debug("[get] returning '{}'", result);
        return result;
    }

}
