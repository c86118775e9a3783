/*
 * Declares one operation that changes a stored description and reports the outcome as an untyped
 * Result.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_update;

import lombok.NonNull;

import net.dravevan.common.lang.Result;

public interface CliModeChangePasswordUpdateDescriptionUseCase {
    Result<?> updateDescription(@NonNull CliModeChangePasswordUpdateDescriptionCommand commandPojo);
}
