/*
 * Contract for creating one record from a command, returning its identity or the failure inside a
 * Result.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_create;

import lombok.NonNull;

import net.dravevan.common.lang.Identity;
import net.dravevan.common.lang.Result;

public interface CliModeChangePasswordCreateUseCase {

    Result<Identity> create(@NonNull CliModeChangePasswordCreateCommand command);
}
