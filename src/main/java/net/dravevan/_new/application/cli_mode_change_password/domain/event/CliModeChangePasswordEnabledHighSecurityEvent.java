/*
 * Event for a record switched to high-security mode, carrying its id and password.
 */
package net.dravevan._new.application.cli_mode_change_password.domain.event;

import java.util.Objects;

import lombok.Getter;

public class CliModeChangePasswordEnabledHighSecurityEvent extends AbstractCliModeChangePasswordEvent {

    private static final long serialVersionUID = 9133253247687061964L;

    @Getter
    private final Long id;

    /**
     * Shadows the base field with the same value; this getter returns this class's copy, which
     * matches the base one.
     */
    @Getter
    private final String password;

    public CliModeChangePasswordEnabledHighSecurityEvent(Long id, String password) {
        super(password);
        this.id = id;
        this.password = password;
    }

    @Override
    public String toString() {
        // Only the length is printed, so this toString never shows the password itself; null
        // counts as 0, and "secret" gives "6 characters long"; the id is not printed.
        int passwordLength = Objects.isNull(password) ? 0 : password.length();

        return "CliModeChangePasswordEnabledHighSecurityEvent{" +
                ", password='" + passwordLength + " characters long'" +
                '}';
    }
}
