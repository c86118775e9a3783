/*
 * Immutable command holding a required password, an optional description and a required
 * high-security flag, created through the generated builder.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.cli_create;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class CliModeChangePasswordCreateCommand {

    /**
     * Lombok's NonNull makes the builder throw NullPointerException when password or
     * highSecurityMode is missing; description has no check and may stay null.
     */
    @NonNull
    String password;
    String description;
    @NonNull
    Boolean highSecurityMode;

    /**
     * Prints only the password's length, so "secret" appears as password='6' character(s) and the
     * text itself never shows up; a null description prints as null.
     */
    @Override
    public String toString() {
        return "CliModeChangePasswordCreateCommand{"
                + "password='"
                + password.length()
                + "' character(s), description='"
                + description
                + '\''
                + ", highSecurityMode="
                + highSecurityMode
                + '}';
    }
}
