/*
 * Contract for deleting a batch of records, reporting only success or the failure's error.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_delete;

import lombok.NonNull;

import net.dravevan.common.lang.Result;

public interface CliModeChangePasswordDeleteUseCase {

    Result<?> delete(@NonNull CliModeChangePasswordDeleteCommand command);
}
