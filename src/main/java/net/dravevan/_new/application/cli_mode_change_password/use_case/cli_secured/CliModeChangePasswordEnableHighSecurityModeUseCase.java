/*
 * Contract for enabling high security mode on one record. The wildcard Result gives callers no
 * typed payload to read.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured;

import lombok.NonNull;

import net.dravevan.common.lang.Result;

public interface CliModeChangePasswordEnableHighSecurityModeUseCase {

    Result<?> enableHighSecurityMode(@NonNull final CliModeChangePasswordEnableHighSecurityCommand command);

}
