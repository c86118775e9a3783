/*
 * Event for a description update, carrying a password and a description; like the base, it also
 * keeps the password in its own field, and the getPassword override returns that copy.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.event;

import java.util.Objects;

public class CliModeChangePasswordUpdatedDescriptionEvent
        extends AbstractCliModeChangePasswordEvent {

    private static final long serialVersionUID = -561747645617515919L;

    private final String password;
    private final String description;

    public CliModeChangePasswordUpdatedDescriptionEvent(final String password, final String description) {
        super(password);
        this.password = password;
        this.description = description;
    }


    /**
     * Prints the password's length rather than its text, so "abc" shows as 3 characters long and
     * null as 0; the description is printed as is.
     */
    @Override
    public String toString() {
        final int passwordLength = Objects.isNull(password) ? 0 : password.length();
        return "CliModeChangePasswordUpdatedDescriptionEvent{" +
               ", password='" + passwordLength + " characters long'" +
               ", description='" + description + '\'' +
               '}';
    }

    @Override
    public String getPassword() {
        return password;
    }

    public String getDescription() {
        return description;
    }
}
