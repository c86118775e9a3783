/*
 * Event for enabling high security, carrying a Long id and a password; the password is kept both
 * here and in the base field, both set from the same argument.
 */
package net.dravevan._new.application.cli_mode_change_password.use_case.event;

import java.util.Objects;

public class CliModeChangePasswordEnabledHighSecurityEvent
        extends AbstractCliModeChangePasswordEvent {

    private static final long serialVersionUID = 9133253247687061964L;

    private final Long id;
    private final String password;

    public CliModeChangePasswordEnabledHighSecurityEvent(final Long id, final String password) {
        super(password);
        this.id = id;
        this.password = password;
    }


    /**
     * Shows only the password's length, never its text; a null password counts as 0, and the id is
     * left out.
     */
    @Override
    public String toString() {
        final int passwordLength = Objects.isNull(password) ? 0 : password.length();
        return "CliModeChangePasswordEnabledHighSecurityEvent{" +
               ", password='" + passwordLength + " characters long'" +
               '}';
    }

    public Long getId() {
        return id;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
