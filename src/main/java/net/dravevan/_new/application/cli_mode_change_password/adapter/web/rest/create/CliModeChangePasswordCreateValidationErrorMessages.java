/*
 * Fixed message texts for the create-request field checks on password, description and high
 * security mode; as interface fields they are public static final constants.
 */
package net.dravevan._new.application.cli_mode_change_password.adapter.web.rest.create;

import net.dravevan.common.lang.Messages;

public interface CliModeChangePasswordCreateValidationErrorMessages extends Messages {

    String PASSWORD_FIELD_ERROR = "Password must not be empty, and it must not be longer then 256";
    String DESCRIPTION_FIELD_ERROR = "Description must not be longer then 255";
    String HIGH_SECURITY_MODE_FIELD_ERROR = "High security mode must be not null";
}
