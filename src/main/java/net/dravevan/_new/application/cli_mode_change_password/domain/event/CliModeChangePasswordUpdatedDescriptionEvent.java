/*
 * Event for a description change, carrying the password and the new description.
 */
package net.dravevan._new.application.cli_mode_change_password.domain.event;

import java.util.Objects;

import lombok.Getter;

public class CliModeChangePasswordUpdatedDescriptionEvent extends AbstractCliModeChangePasswordEvent {

    private static final long serialVersionUID = -561747645617515919L;

    /**
     * Shadows the base password field; both hold the same constructor argument.
     */
    @Getter
    private final String password;

    @Getter
    private final String description;

    public CliModeChangePasswordUpdatedDescriptionEvent(String password, String description) {
        super(password);
        this.password = password;
        this.description = description;
    }

    @Override
    public String toString() {
        // The password is reduced to its length, with null giving 0, while the description is
        // printed in full between quotes.
        int passwordLength = Objects.isNull(password) ? 0 : password.length();

        return "CliModeChangePasswordUpdatedDescriptionEvent{" +
                ", password='" + passwordLength + " characters long'" +
                ", description='" + description + '\'' +
                '}';
    }
}
