/*
 * Contract for listing the CLI-mode change-password models that match a list command, returned as
 * a Page inside a Result.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_list;

import lombok.NonNull;

import net.dravevan._new.application.Page;
import net.dravevan._new.application.cli_mode_change_password.domain.CliModeChangePasswordModel;
import net.dravevan.common.lang.Result;

public interface CliModeChangePasswordListUseCase {

    Result<Page<CliModeChangePasswordModel>> list(@NonNull final CliModeChangePasswordListCommand command);

}
