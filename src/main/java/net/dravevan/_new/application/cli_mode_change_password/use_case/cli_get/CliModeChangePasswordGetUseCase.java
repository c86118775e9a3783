/*
 * Contract for fetching a single CLI-mode change-password model for the identity in a get command,
 * returned wrapped in a Result.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_get;

import lombok.NonNull;

import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan.common.lang.Result;

public interface CliModeChangePasswordGetUseCase {

    Result<CliModeChangePasswordModel> get(@NonNull CliModeChangePasswordGetCommand command);

}
