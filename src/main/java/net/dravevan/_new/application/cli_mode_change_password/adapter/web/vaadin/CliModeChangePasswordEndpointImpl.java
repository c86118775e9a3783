/*
 * Logs and forwards each CLI mode change password request from the Vaadin layer to its use case,
 * then logs the outcome and hands the same Result back. Each method writes an info line before
 * delegating, then an info or warn line depending on Result.isSuccess(). The two use cases are set
 * once at construction and are the only state.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.vaadin;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured.CliModeChangePasswordEnableHighSecurityCommand;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured.CliModeChangePasswordEnableHighSecurityModeUseCase;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_update.CliModeChangePasswordUpdateDescriptionCommand;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_update.CliModeChangePasswordUpdateDescriptionUseCase;
import net.dravevan.data.DravevanUser;

/**
 * CliModeChangePassword Endpoint implementation.
 *
 * @see CliModeChangePasswordEndpoint
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Slf4j
public final class CliModeChangePasswordEndpointImpl implements CliModeChangePasswordEndpoint {

    /**
     * Lombok adds a null check for this field to the generated constructor, so building without it
     * fails with a NullPointerException.
     */
    @NonNull
    private final CliModeChangePasswordUpdateDescriptionUseCase cliModeChangePasswordUpdateDescriptionUseCase;

    @NonNull
    private final CliModeChangePasswordEnableHighSecurityModeUseCase cliModeChangePasswordEnableHighSecurityModeUseCase;

    /**
     * The user is only logged; the use case receives the command alone. Null arguments are
     * rejected by Lombok's generated checks before anything is logged.
     */
    @Override
    public Result<?> updateCliModeChangePasswordDescription(
            @NonNull CliModeChangePasswordUpdateDescriptionCommand command, @NonNull DravevanUser dravevanUser) {
        log.info("Updating cli mode change password description, command = '{}', user = '{}'", command, dravevanUser);
        // delegate to use case
        Result<?> result = cliModeChangePasswordUpdateDescriptionUseCase.updateDescription(command);

        if (result.isSuccess()) {
            log.info("CLI mode change password description updated");
        } else {
            // A failure is reported only through this log line and the returned Result; nothing is
            // thrown here.
            log.warn("CLI mode change password description was not updated " + result.error().getDetails());
        }
        return result;
    }

    @Override
    public Result<?> enableCliModeChangePasswordHighSecurityMode(
            @NonNull CliModeChangePasswordEnableHighSecurityCommand command, @NonNull DravevanUser dravevanUser) {
        // Same flow as the description update: log, delegate, log the outcome, return the Result
        // unchanged.
        log.info("Enabling cli mode change password high security mode, command = '{}', user = '{}'", command, dravevanUser);
        // delegate to use case
        Result<?> result = cliModeChangePasswordEnableHighSecurityModeUseCase.enableHighSecurityMode(command);

        if (result.isSuccess()) {
            log.info("CLI mode change password high security mode enabled");
        } else {
            log.warn("CLI mode change password high security mode not enabled " + result.error().getDetails());
        }
        return result;
    }
}
