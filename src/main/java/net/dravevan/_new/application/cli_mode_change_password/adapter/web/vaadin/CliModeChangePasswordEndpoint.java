package net.dravevan._new.application.cli_mode_change_password.adapter.web.vaadin;

import lombok.NonNull;

import net.dravevan.common.lang.Result;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_secured.CliModeChangePasswordEnableHighSecurityCommand;
import net.dravevan._new.application.cli_mode_change_password.use_case.cli_update.CliModeChangePasswordUpdateDescriptionCommand;
import net.dravevan.data.DravevanUser;

/**
 * CLI mode change password related operations Vaadin endpoint public interface.
 *
 * <p> {@link CliModeChangePasswordEndpoint} is primary port to the CliModeChangePassword application module and intended for use by
 * user interface adapter
 */
public interface CliModeChangePasswordEndpoint {

    /**
     * Update the description of a CLI mode change password.
     *
     * @param command    command to trigger the operation
     * @param dravevanUser user performing the operation
     * @return {@link Result} of the performed operation
     */
    Result<?> updateCliModeChangePasswordDescription(
            @NonNull CliModeChangePasswordUpdateDescriptionCommand command,
            @NonNull DravevanUser dravevanUser);

    /**
     * Enable high security mode for the selected CLI mode change password.
     *
     * @param command command to enable high security mode
     * @param user    user performing the operation
     * @return {@link Result} of the performed operation
     */
    Result<?> enableCliModeChangePasswordHighSecurityMode(@NonNull final CliModeChangePasswordEnableHighSecurityCommand command,
            @NonNull final DravevanUser user);

}
